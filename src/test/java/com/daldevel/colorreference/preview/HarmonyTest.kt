/*
 * Robolectric UI tests of the Harmony tab, driven through MainActivity on a fresh, onboarded
 * install. The helpers read the StudioViewModel state directly, along with the clipboard, the
 * number of apply swatches and the intent inside the next chooser. Each test can therefore compare
 * what the screen shows with the engine's own values instead of fixed colours. Every test first
 * waits for the nearby matches, because their late arrival shifts the layout.
 */
package com.daldevel.colorreference.preview

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Tab 1 (Harmony), run from MainActivity on the default narrow screen unless a test names a wide one. */
@RunWith(RobolectricTestRunner::class)
class HarmonyTest {
    private val fresh = FreshInstall(onboarded = true)
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * chain puts FreshInstall ahead of the compose rule, so the activity starts on the reset
     * install.
     */
    @get:Rule val rules = chain(fresh, compose)

    // The nearby matches load after the first frame and push the actions down, so taps wait for them.
    private fun start() = compose.waitUntil(10_000) { compose.onAllNodesWithText("ΔE00 ", substring = true).fetchSemanticsNodes().size >= 3 }
    /**
     * Reads the view model scoped to the activity, which is the instance the screen uses.
     */
    private fun state() = ViewModelProvider(compose.activity)[StudioViewModel::class.java].state.value
    private fun clip() = fresh.context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
    /**
     * Counts the nodes whose description starts with Apply #, one per swatch shown.
     */
    private fun swatches() = compose.onAllNodes(hasContentDescription("Apply #", substring = true)).fetchSemanticsNodes().size
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun chooser(): Intent {
        // The share action may start the chooser after this call returns, so the helper waits for
        // it.
        compose.waitUntil(10_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Returns the intent wrapped in the chooser for the caller to inspect.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    @Test fun wheelHueStepsSlidersAndModeMenuDriveThePalette() {
        start()
        val wheel = compose.onNode(hasContentDescription("Hue wheel", substring = true))
        // On the narrow screen the wheel sits above the palette, in a single column.
        assertTrue(wheel.getBoundsInRoot().bottom <= compose.onNodeWithText("Palette").getBoundsInRoot().top) // narrow: one column
        // A click 2 px in from the left edge gives 180°, so 0° is at the right edge.
        wheel.performTouchInput { click(centerLeft + Offset(2f, 0f)) }
        compose.onNodeWithText("180°").assertExists()
        // A swipe that ends at the bottom gives 90°, so the hue follows the end of the drag and
        // increases downwards.
        wheel.performTouchInput { swipe(centerLeft + Offset(2f, 0f), bottomCenter - Offset(0f, 2f)) }
        compose.onNodeWithText("90°").assertExists()
        wheel.performTouchInput { click(centerRight - Offset(2f, 0f)) }
        compose.onNodeWithContentDescription("Hue wheel, 0 degrees").assertExists()
        // Stepping below 0° wraps round to 345°, and stepping up again returns to 0°.
        compose.onNodeWithContentDescription("Hue −15°").performClick()
        compose.onNodeWithText("345°").assertExists()
        compose.onNodeWithContentDescription("Hue +15°").performClick()
        compose.onNodeWithText("0°").assertExists()
        assertEquals(0.0, state().hue, 1e-9)

        // Analogous is the starting mode, and the loop ends on it so the state is restored.
        var current = "Analogous"
        // Swatch counts per mode: complementary 2, split complementary and triadic 3, tetradic 4,
        // monochromatic 5 tones, analogous 3.
        for ((mode, count) in listOf("Complementary" to 2, "Split complementary" to 3, "Triadic" to 3, "Tetradic" to 4, "Monochromatic" to 5, "Analogous" to 3)) {
            compose.onNodeWithText("$current ▾").performScrollTo().performClick()
            compose.onNodeWithText(mode).performClick()
            compose.onNodeWithText("$mode ▾").assertExists()
            current = mode
            assertEquals(mode, count, swatches())
        }

        compose.onNodeWithText("Fine-tune ▾").performScrollTo().performClick()
        // SetProgress sets the sliders directly, to 20 % saturation and 50 % brightness.
        compose.onNodeWithContentDescription("Saturation").performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(.2f) }
        compose.onNodeWithContentDescription("Brightness").performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(.5f) }
        compose.onNodeWithText("20%").assertExists()
        // With hue 0, S .2 and V .5, red is .5, which gives 0x80, while green and blue are .5 × .8
        // = .4, which gives 0x66.
        assertTrue(shown("#806666")) // hsv(0°, 20 %, 50 %)
    }

    @Test fun paletteSwatchAndToneOpenInspectThatAppliesOrCopies() {
        start()
        val first = state().palette[0]
        // Tapping a palette swatch opens the inspect sheet; Apply makes its colour current and
        // closes the sheet.
        compose.onNodeWithContentDescription("Apply ${first.hex()}").performClick()
        compose.onNodeWithText("Apply this colour").performClick()
        assertEquals(first.hex(), state().color.hex())
        compose.onNodeWithText("Palette colour").assertDoesNotExist()

        compose.onNodeWithText("Fine-tune ▾").performScrollTo().performClick()
        // The fourth tone comes from the same engine call, so its hex names its swatch.
        val tone = ColorEngine.tones(state().color)[3]
        compose.onNodeWithContentDescription("Apply ${tone.hex()}").performScrollTo().performClick()
        compose.onNodeWithText("Palette colour").assertExists()
        // Copy puts the tone's hex on the clipboard and leaves the current colour unchanged.
        compose.onNodeWithText("Copy hex").performClick()
        assertEquals(tone.hex(), clip())
        assertEquals(first.hex(), state().color.hex())
    }

    @Test fun colourInputCarriesTheColourAcrossModesRejectsBadEntriesAndApplies() {
        start()
        compose.onNodeWithText("Edit colour").performClick()
        val error = SemanticsMatcher.keyIsDefined(SemanticsProperties.Error)
        fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]
        // The letter G makes the hex invalid: the field shows an error and Apply is disabled.
        field(0).performTextReplacement("#33669G")
        field(0).assert(error); compose.onNodeWithText("Apply").assertIsNotEnabled()
        field(0).performTextReplacement("#369")
        compose.onNodeWithText("Apply").assertIsEnabled()

        // Switching mode refills the fields from the current colour, so #369 appears as 51, 102,
        // 153.
        compose.onNodeWithText("RGB").performClick()
        listOf("51", "102", "153").forEachIndexed { i, v -> field(i).assert(hasText(v)) }
        // A value over 255, a letter o in place of a zero and an empty field are each rejected.
        for (bad in listOf("256", "1o2", "")) {
            field(1).performTextReplacement(bad)
            field(1).assert(error); compose.onNodeWithText("Apply").assertIsNotEnabled()
        }
        field(1).performTextReplacement("102")
        compose.onNodeWithText("CMYK").performClick()
        // The fields show two decimals: .2, .4, .6 gives 66.67, 33.33, 0.00, 40.00.
        listOf("66.67", "33.33", "0.00", "40.00").forEachIndexed { i, v -> field(i).assert(hasText(v)) }
        compose.onNodeWithText("HSV").performClick()
        listOf("210.00", "66.67", "60.00").forEachIndexed { i, v -> field(i).assert(hasText(v)) }
        // A hue of 361 is out of range, so Apply is disabled.
        field(0).performTextReplacement("361")
        compose.onNodeWithText("Apply").assertIsNotEnabled()
        field(0).performTextReplacement("210")
        compose.onNodeWithText("Apply").performClick()
        assertEquals("#336699", state().color.hex())
        // Applying closes the input dialog, so its title must be gone.
        compose.onNodeWithText("Input color").assertDoesNotExist()
    }

    @Test fun nearbyMunsellMatchesShowDeltaEAndOpenDetailToCopyOrSelect() {
        start()
        // The expected matches come from the same loader and matcher, so the test checks what the
        // screen shows without relying on fixed codes.
        val matches = runBlocking { loadMunsellMatcher(fresh.context).findClosest(state().color) }
        assertEquals(3, matches.size)
        compose.waitUntil(10_000) { shown(matches[0].code) }
        // Each of the three codes, and its ΔE00 formatted by fmt, must be on screen.
        for (m in matches) { assertTrue(shown(m.code)); assertTrue(shown("ΔE00 ${fmt(m.deltaE)}")) }
        val code = matches[0].code
        // The first tap opens the detail to copy the code; the second opens it again to select it.
        compose.onNodeWithText(code).performScrollTo().performClick()
        compose.onNodeWithText("Copy code").performClick()
        assertEquals(code, clip())
        compose.onNodeWithText(code).performClick()
        compose.onNodeWithText("Select").performClick()
        // After Select the current colour is the code's own, so the nearest match must be that
        // code at a near-zero distance.
        val now = runBlocking { loadMunsellMatcher(fresh.context).findClosest(state().color) }[0]
        assertEquals(code, now.code); assertTrue(now.deltaE < .01)
    }

    /**
     * Native graphics mode makes the PNG really drawn, so its pixels can be read back.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun copyShareTextSharePngAndSave() {
        start()
        val s = state(); val hexes = s.palette.map { it.hex() }
        compose.onNodeWithText("Copy").performScrollTo().performClick()
        assertEquals(s.color.hex(), clip())

        compose.onNodeWithText("Share").performScrollTo().performClick()
        val text = chooser()
        assertEquals(Intent.ACTION_SEND, text.action); assertEquals("text/plain", text.type)
        // The shared text must end with the palette's hexes, each on its own line.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(hexes.joinToString("\n", "\n")))

        compose.onNodeWithText("Share PNG").performScrollTo().performClick()
        val png = chooser()
        assertEquals("image/png", png.type)
        val uri = png.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme); assertEquals("com.daldevel.colorreference.preview.fileprovider", uri.authority)
        // The FileProvider's query returns the display name and the size as its first two columns.
        val (name, size) = fresh.context.contentResolver.query(uri, null, null, null, null)!!.use { it.moveToFirst(); it.getString(0) to it.getLong(1) }
        val bytes = fresh.context.cacheDir.resolve("shared/$name").readBytes()
        assertEquals(size, bytes.size.toLong())
        // The first four bytes must be the PNG signature.
        assertEquals("\u0089PNG", String(bytes, 0, 4, Charsets.ISO_8859_1))
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // Each band is 240 px wide, so pixel (i × 240 + 120, 160) lies in the middle of band i and
        // must hold colour i.
        hexes.forEachIndexed { i, h -> assertEquals(Rgb.parse(h)!!.argb(), image.getPixel(i * 240 + 120, 160)) }

        val dao = StudioDb.get(fresh.context).dao()
        compose.onNodeWithText("Save").performScrollTo().performClick()
        compose.waitUntil(10_000) { shown("Saved to the library") }
        // Save stores both a palette and a recent colour, and this second wait covers the recent
        // entry.
        compose.waitUntil(10_000) { runBlocking { dao.recent().first().isNotEmpty() } }
        // The palette is stored as its hexes joined with commas.
        assertEquals(hexes.joinToString(","), runBlocking { dao.palettes().first() }.single().colors)
        assertEquals(s.color.hex(), runBlocking { dao.recent().first() }.single().hex)
    }

    /**
     * The 900×600 dp qualifier gives the two-pane layout.
     */
    @Config(qualifiers = "w900dp-h600dp")
    @Test fun wideScreenShowsTwoPanes() {
        start()
        val wheel = compose.onNode(hasContentDescription("Hue wheel", substring = true)).getBoundsInRoot()
        val palette = compose.onNodeWithText("Palette").getBoundsInRoot()
        // On the wide screen the wheel's column lies left of the palette, and the two overlap
        // vertically.
        assertTrue(wheel.right <= palette.left && palette.top < wheel.bottom)
        assertTrue(compose.onNodeWithText("Save").getBoundsInRoot().right <= palette.left)
        compose.onNodeWithContentDescription("Saturation").assertExists()
        compose.onNodeWithText("Tones").assertExists()
        // Three swatches come from the default analogous palette and five are tones, which are
        // shown without opening Fine-tune.
        assertEquals(3 + 5, swatches())
    }
}
