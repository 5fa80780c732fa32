/*
 * Stores the theme key as given; the settings dialog offers system, light or dark.
 */
package com.daldevel.colorreference.preview

import android.content.Context
import androidx.datastore.preferences.core.edit

internal suspend fun saveTheme(context: Context, theme: String) {
    context.preferences.edit { it[PrefKeys.theme] = theme }
}
