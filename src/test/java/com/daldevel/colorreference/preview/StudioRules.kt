package com.daldevel.colorreference.preview

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain

/**
 * Test support: the preferences store and the database are process-wide singletons, so each test
 * starts from an empty store (onboarded or not) before MainActivity launches. WorkManager runs
 * through work-testing's helper, as Robolectric starts no content providers.
 */
class FreshInstall(private val onboarded: Boolean) : ExternalResource() {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    override fun before() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        runBlocking {
            context.preferences.edit { it.clear(); if (onboarded) it[PrefKeys.onboard] = true }
            withContext(Dispatchers.IO) { StudioDb.get(context).clearAllTables() }
        }
    }
}

fun chain(fresh: FreshInstall, compose: org.junit.rules.TestRule): RuleChain = RuleChain.outerRule(fresh).around(compose)
