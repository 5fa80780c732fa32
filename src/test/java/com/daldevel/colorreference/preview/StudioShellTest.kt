package com.daldevel.colorreference.preview

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirstStartTest {
    private val fresh = FreshInstall(onboarded = false)
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules = chain(fresh, compose)

    @Test fun languagePageThenStudioWithFourTabs() {
        compose.onNodeWithText("Welcome to Color Reference Studio").assertIsDisplayed()
        compose.onNodeWithText("Color Reference Studio").performScrollTo().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Discover").fetchSemanticsNodes().isNotEmpty() }
        for (tab in listOf("Pick", "Harmony", "Reference", "Discover")) compose.onNodeWithText(tab).assertIsDisplayed()
        val prefs = runBlocking { fresh.context.preferences.data.first() }
        assertEquals("en", prefs[PrefKeys.language]); assertEquals(true, prefs[PrefKeys.onboard])
    }
}
