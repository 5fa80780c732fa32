/*
 * Declares the typed DataStore keys for the stored settings and state. Changing a key's name
 * string makes the app read a different stored entry.
 */
package com.daldevel.colorreference.preview

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object PrefKeys {
    val language = stringPreferencesKey("language")
    val theme = stringPreferencesKey("theme")
    val format = stringPreferencesKey("format")
    val onboard = booleanPreferencesKey("onboard")
    val verified = longPreferencesKey("verified")
    val feed = stringPreferencesKey("feed")
    val feedError = booleanPreferencesKey("feedError")
}
