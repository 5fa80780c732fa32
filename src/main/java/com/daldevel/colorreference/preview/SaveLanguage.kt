/*
 * Stores a language tag in preferences, then gives it to AppCompatDelegate so the app locale
 * changes. Settings look the tag up by index, while onboarding passes it directly and also sets
 * the onboard flag.
 */
package com.daldevel.colorreference.preview

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.datastore.preferences.core.edit

internal suspend fun saveLanguage(context: Context, index: Int) {
    // An index outside languageTags throws here, before anything is written.
    context.preferences.edit { it[PrefKeys.language] = languageTags[index] }
    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languageTags[index]))
}

/** Onboarding's confirm: stores the chosen tag and the onboard flag, then applies the locale. */
internal suspend fun applyLanguage(context: Context, tag: String) {
    context.preferences.edit { it[PrefKeys.language] = tag; it[PrefKeys.onboard] = true }
    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag))
}
