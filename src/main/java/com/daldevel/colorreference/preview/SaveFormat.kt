/*
 * Stores the display format string as given; ColorDetail treats anything except RGB as hex.
 */
package com.daldevel.colorreference.preview

import android.content.Context
import androidx.datastore.preferences.core.edit

internal suspend fun saveFormat(context: Context, format: String) {
    context.preferences.edit { it[PrefKeys.format] = format }
}
