/*
 * Stores the feed URL held in shared Compose state in preferences, with surrounding whitespace
 * trimmed.
 */
package com.daldevel.colorreference.preview

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.datastore.preferences.core.edit

internal suspend fun saveFeed(context: Context, url: MutableState<String>) {
    context.preferences.edit { it[PrefKeys.feed] = url.value.trim() }
}
