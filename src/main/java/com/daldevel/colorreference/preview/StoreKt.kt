/*
 * Gives each Context a Preferences DataStore named "studio"; the delegate keeps one instance per
 * process.
 */
@file:JvmName("StoreKt")

package com.daldevel.colorreference.preview

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

val Context.preferences: DataStore<Preferences> by preferencesDataStore("studio")
