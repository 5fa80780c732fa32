/*
 * Robolectric UI tests that launch MainActivity, or render LanguagePage alone, and check
 * onboarding, language preselection, navigation layout, settings storage and theming. Each
 * activity test wraps the compose rule in FreshInstall through chain, so the store and database
 * are cleared before the activity starts. Preference writes finish after the click returns, so
 * tests poll the store or the UI with waitUntil instead of asserting at once.
 */
package com.daldevel.colorreference.preview

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class FirstStartTest {
    /**
     * Not onboarded, so the activity should open on the language page.
     */
    private val fresh = FreshInstall(onboarded = false)
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * chain makes fresh the outer rule, so the store is cleared before the compose rule launches
     * MainActivity.
     */
    @get:Rule val rules = chain(fresh, compose)

    @Test fun languagePageThenStudioWithFourTabs() {
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Welcome to Color Reference Studio").fetchSemanticsNodes().isNotEmpty() }
        // Exact-text matching picks the language entry, not the welcome heading that contains the
        // same words; tapping it confirms the language and ends onboarding.
        compose.onNodeWithText("Color Reference Studio").performScrollTo().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Discover").fetchSemanticsNodes().isNotEmpty() }
        for (tab in listOf("Pick", "Harmony", "Reference", "Discover")) compose.onNodeWithText(tab).assertIsDisplayed()
        val prefs = runBlocking { fresh.context.preferences.data.first() }
        assertEquals("en", prefs[PrefKeys.language]); assertEquals(true, prefs[PrefKeys.onboard])
        // The chosen tag is expected both in the store and as the AppCompat application locale.
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // A later start goes straight to the studio.
        compose.activityRule.scenario.recreate()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Discover").fetchSemanticsNodes().isNotEmpty() }
        // After recreation the onboard flag is already set, so the welcome heading must not
        // appear.
        assertTrue(compose.onAllNodesWithText("Welcome to Color Reference Studio").fetchSemanticsNodes().isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
class LanguagePageTest {
    @get:Rule val compose = createComposeRule()

    @Test fun preselectsExactThenSameBaseLanguageThenEnglish() {
        var device by mutableStateOf("pt-BR")
        var confirmed = ""
        // key(device) discards and rebuilds LanguagePage whenever the tag changes, so nothing it
        // remembers carries over; the callback records the tag it confirms.
        compose.setContent { key(device) { LanguagePage(device) { confirmed = it } } }
        // Pairs of device tag and expected preselection: an exact match wins (pt-BR), then a tag
        // of the same base language (pt-PT gives pt-BR, zh-HK gives zh-CN, ko-KR gives ko), else
        // English (sv-SE gives en).
        for ((asked, expected) in listOf("pt-BR" to "pt-BR", "zh-TW" to "zh-TW", "pt-PT" to "pt-BR", "zh-HK" to "zh-CN", "ko-KR" to "ko", "sv-SE" to "en")) {
            device = asked
            compose.onNodeWithText("Color Reference Studio").performScrollTo().performClick()
            // The device tag is the failure message.
            assertEquals(asked, expected, confirmed)
        }
    }
}

/** Launches the studio, onboarded, and waits for its navigation. */
abstract class StudioTest {
    protected val fresh = FreshInstall(onboarded = true)
    protected val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules = chain(fresh, compose)
    protected fun awaitStudio() = compose.waitUntil(10_000) { compose.onAllNodesWithText("Discover").fetchSemanticsNodes().isNotEmpty() }
    protected fun prefs(): Preferences = runBlocking { fresh.context.preferences.data.first() }
    /**
     * fetchSemanticsNode fails unless exactly one node has this text, so these helpers also assert
     * uniqueness.
     */
    protected fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
    protected fun left(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left
    /** Done closes the settings once the feed write is done; an edit before then would queue behind it. */
    protected fun closeSettings() {
        compose.onNodeWithText("Done").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Done").fetchSemanticsNodes().isEmpty() }
    }
}

@RunWith(RobolectricTestRunner::class)
class StudioNavigationTest : StudioTest() {
    @Test fun barWhenNarrowAndTabAndColourSurviveRecreation() {
        awaitStudio()
        // On the narrow default screen the tabs sit in a horizontal bar, sharing one top edge
        // within half a pixel.
        assertEquals(top("Pick"), top("Discover"), 0.5f)
        compose.onNodeWithContentDescription("Hue +15°").performClick()
        // The hex expected after one hue step, built with ColorEngine from these HSV values.
        val colour = ColorEngine.fromHsv(176.0, .57, .72).hex()
        compose.onNodeWithText("Reference").performClick()
        compose.onNodeWithText("Compare").performScrollTo().assertIsDisplayed()
        compose.activityRule.scenario.recreate()
        awaitStudio()
        compose.onNodeWithText("Compare").performScrollTo().assertIsDisplayed()
        // The hex may appear on several nodes, so only the first is checked.
        compose.onAllNodesWithText(colour).onFirst().assertExists()
    }

    /**
     * At 700 dp wide the tabs form a vertical rail: one shared left edge, with Pick above
     * Discover.
     */
    @Config(qualifiers = "w700dp-h500dp")
    @Test fun railFromSixHundredDpWide() {
        awaitStudio()
        assertEquals(left("Pick"), left("Discover"), 0.5f)
        assertTrue(top("Pick") < top("Discover"))
        compose.onNodeWithText("Pick").performClick()
        compose.onNodeWithText("Choose photo").assertIsDisplayed()
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest : StudioTest() {
    private fun openSettings() { awaitStudio(); compose.onNodeWithContentDescription("Settings").performClick() }

    @Test fun languageButtonStoresAndAppliesTheTag() {
        openSettings()
        compose.onNodeWithText("Deutsch").performScrollTo().performClick()
        // The tag is stored first, then the locale applied.
        compose.waitUntil(5_000) { AppCompatDelegate.getApplicationLocales().toLanguageTags() == "de" }
        assertEquals("de", prefs()[PrefKeys.language])
    }

    @Test fun formatIsStoredMarksItsChipAndShowsTheSelectedColourInIt() {
        openSettings()
        compose.onNodeWithText("RGB").performScrollTo().performClick()
        // The chip is checked only once the stored value reads RGB.
        compose.waitUntil(5_000) { prefs()[PrefKeys.format] == "RGB" }
        compose.onNodeWithText("RGB").assertIsSelected()
        closeSettings()
        for (tab in listOf("Reference", "Pick")) {
            compose.onNodeWithText(tab).performClick()
            compose.onNodeWithText("RGB 79, 184, 150").performScrollTo().assertIsDisplayed()
        }
    }

    @Test fun feedMustBeHttpsAndIsStoredTrimmed() {
        openSettings()
        val field = compose.onNode(hasSetTextAction())
        // A plain http address must flag the field with an error and keep Done from closing
        // Settings.
        field.performScrollTo().performTextReplacement("http://example.com/feed")
        field.assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))
        compose.onNodeWithText("Done").performClick()
        compose.onNodeWithText("Settings").assertIsDisplayed()
        // Trailing spaces are typed so the stored value can be checked for trimming.
        field.performTextReplacement("https://example.com/feed.json  ")
        compose.onNodeWithText("Done").performClick()
        compose.waitUntil(5_000) { prefs()[PrefKeys.feed] == "https://example.com/feed.json" }
        // No text field left means Settings closed after the valid address was saved.
        assertTrue(compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty())
    }

    @Test fun licencesListWhatTheAppShips() {
        openSettings()
        compose.onNodeWithText("Licences").performScrollTo().performClick()
        compose.onNode(hasText("munsell.js", substring = true) and hasText("Mozilla Public License 2.0", substring = true)).assertIsDisplayed()
        compose.onNode(hasText("DejaVu Sans", substring = true)).assertIsDisplayed()
    }
}

/**
 * Native graphics mode lets captureToImage render real pixels; the night qualifier makes the
 * device report dark mode.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "night")
class ThemeTest : StudioTest() {
    /**
     * Samples the pixel at the bottom centre, four pixels above the edge, and calls it dark when
     * the mean of red, green and blue is under 80; for example 30, 30, 40 averages 33 and counts
     * as dark.
     */
    private fun backgroundIsDark(): Boolean {
        compose.waitForIdle()
        val bitmap = compose.onRoot().captureToImage().asAndroidBitmap()
        val pixel = bitmap.getPixel(bitmap.width / 2, bitmap.height - 4)
        return (android.graphics.Color.red(pixel) + android.graphics.Color.green(pixel) + android.graphics.Color.blue(pixel)) / 3 < 80
    }

    @Test fun systemFollowsTheDeviceAndLightOrDarkForceIt() {
        awaitStudio()
        // With the theme left on system, the night device gives a dark background.
        assertTrue(backgroundIsDark())
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Light").performScrollTo().performClick()
        compose.waitUntil(5_000) { prefs()[PrefKeys.theme] == "light" }
        closeSettings()
        assertTrue(!backgroundIsDark())
        // Writes the dark setting straight to the store, bypassing the UI; the screen is expected
        // to follow it.
        runBlocking { fresh.context.preferences.edit { it[PrefKeys.theme] = "dark" } }
        compose.waitUntil(5_000) { backgroundIsDark() }
    }
}
