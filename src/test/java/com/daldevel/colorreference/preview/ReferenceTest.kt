/*
 * Exercises the Reference screen and its Library tab in MainActivity: the colour-edit dialog, the
 * notation table, comparison against typed text, the Munsell panel, the two unconnected licensed
 * systems, and saved palettes. Each test starts on the Reference tab. Copies are read back from
 * the system clipboard, and links and shares from the next activity the shadow recorded, so no
 * other app is opened.
 */
package com.daldevel.colorreference.preview

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReferenceTest {
    private val fresh = FreshInstall(onboarded = true)
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules = chain(fresh, compose)
    private val dao get() = StudioDb.get(fresh.context).dao()
    /**
     * Text of the first clip item. With no clip, toString() of null gives the string "null", which
     * fails any comparison with an expected value.
     */
    private val clip get() = (fresh.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text.toString()

    @Before fun openReference() {
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Reference").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Reference").performClick()
    }

    /**
     * Searches the unmerged tree so text inside merged rows is found, then scrolls the first match
     * into view before asserting.
     */
    private fun shown(s: String) = compose.onAllNodes(hasText(s), useUnmergedTree = true).onFirst().performScrollTo().assertIsDisplayed()
    private fun setColour(hex: String) {
        compose.onNodeWithText("Edit colour").performScrollTo().performClick()
        // The dialog ancestor tells this field apart from the compare field, since both accept
        // text.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(hex)
        compose.onNodeWithText("Apply").performClick()
    }
    /**
     * If the started intent wraps another in EXTRA_INTENT, as a chooser does, the inner one is
     * returned; otherwise the intent itself.
     */
    private fun viewed(): Intent = shadowOf(compose.activity).nextStartedActivity.let { it.getParcelableExtra(Intent.EXTRA_INTENT) ?: it }

    @Test fun editAppliesTheColour() {
        // The three-digit shorthand must expand to #CC3366 and the dialog must close.
        setColour("#C36")
        compose.onAllNodesWithText("Input color").assertCountEquals(0)
        shown("#CC3366")
    }

    @Test fun notationTableShowsEveryNotationAndCopiesARow() {
        // For #336699 = (51, 102, 153), K = 1 − 153/255 = 40%, C = (1 − 0.2 − 0.4)/0.6 = 66.67%
        // and M = (1 − 0.4 − 0.4)/0.6 = 33.33%, matching the CMYK row.
        setColour("#336699")
        for ((k, v) in listOf("HEX" to "#336699", "RGB" to "51, 102, 153", "CMYK %" to "66.67, 33.33, 0.00, 40.00",
            "HSL" to "210.00°, 50.00%, 40.00%", "HSV" to "210.00°, 66.67%, 60.00%", "XYZ" to "0.12, 0.13, 0.32", "CIELAB" to "42.01, -0.15, -32.85")) {
            shown(k); shown(v)
        }
        compose.onNodeWithText("66.67, 33.33, 0.00, 40.00").performClick()
        assertEquals("66.67, 33.33, 0.00, 40.00", clip)
    }

    @Test fun compareShowsBothSwatchesAndDeltasOrMarksBadText() {
        setColour("#336699")
        // With the dialog closed, the compare field is the only text input left, so no extra
        // filter is needed.
        val field = compose.onNode(hasSetTextAction()).performScrollTo()
        field.performTextReplacement("#C36")
        compose.onNodeWithContentDescription("Copy #CC3366").performScrollTo().assertIsDisplayed()
        compose.onNodeWithContentDescription("Copy #336699").assertIsDisplayed()
        // Both distances share one text, one per line.
        shown("ΔE76   74.50\nΔE00   41.46")
        // Five hex digits are invalid, so the field must carry the Error property. The whole
        // comparison, the current colour's swatch included, must go away.
        field.performTextReplacement("#33669")
        field.assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))
        compose.onAllNodes(hasText("ΔE76", substring = true)).assertCountEquals(0)
        compose.onAllNodesWithContentDescription("Copy #336699").assertCountEquals(0)
    }

    @Test fun munsellPanelListsThreeNearestCopiesAndLinks() {
        setColour("#777777")
        // A row is any node with a text starting "ΔE00 ", and its first text is the code.
        val rows = SemanticsMatcher("Munsell row") { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.startsWith("ΔE00 ") } == true }
        compose.onNodeWithText("munsell.js").performScrollTo()
        // The rows may take a while to appear, so the test waits for exactly three.
        compose.waitUntil(10_000) { compose.onAllNodes(rows).fetchSemanticsNodes().size == 3 }
        // Sorted by vertical position, so index 0 is the top row, which is expected to be the
        // nearest.
        val shown = compose.onAllNodes(rows).fetchSemanticsNodes().sortedBy { it.positionInRoot.y }
            .map { n -> n.config[SemanticsProperties.Text].map { it.text } }
        assertEquals(listOf("N5", "ΔE00 0.96"), shown[0])
        val deltas = shown.map { it[1].removePrefix("ΔE00 ").toDouble() }
        assertEquals(deltas.sorted(), deltas)
        compose.onNode(rows and hasText(shown[2][0])).performClick()
        assertEquals(shown[2][0], clip)
        compose.onNodeWithText("munsell.js").performClick()
        viewed().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://privet-kitty.github.io/munsell.js/", it.dataString) }
    }

    @Test fun ncsAndPantoneAreNotConnectedAndOpenTheirSites() {
        // Both systems must show the not-connected notice. Their site buttons, pressed top to
        // bottom, must each open an ACTION_VIEW in the listed order.
        compose.onAllNodesWithText("Not connected: no licensed colour data ships with this app.").assertCountEquals(2)
        val sites = (0..1).map { i ->
            compose.onAllNodesWithText("Official site")[i].performScrollTo().performClick()
            viewed().also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString
        }
        assertEquals(listOf("https://app.ncscolour.com/", "https://www.pantone.com/"), sites)
    }

    /**
     * The palettes are written straight through the DAO, and the list must follow the database
     * with the createdAt = 2 palette on top. So index 0 of a repeated button belongs to new and
     * index 1 to old, which drives the favourite, share and delete steps. #445566 existed only in
     * the deleted palette, yet the All view must still show it.
     */
    @Test fun libraryListsNewestFirstAndFavouritesDeletesSharesApplies() {
        compose.onNodeWithText("Library").performClick()
        shown("No saved palettes yet.")
        runBlocking {
            dao.save(PaletteEntity(id = "old", colors = "#112233,#445566", createdAt = 1))
            dao.save(PaletteEntity(id = "new", colors = "#AA0000,#00BB00", createdAt = 2))
        }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("#AA0000").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("No saved palettes yet.").assertCountEquals(0)
        fun top(hex: String) = compose.onNodeWithText(hex).fetchSemanticsNode().positionInRoot.y
        assertTrue(top("#AA0000") < top("#112233"))

        compose.onAllNodesWithText("☆ Favourite")[0].performScrollTo().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("★ Favourite").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(runBlocking { dao.palettes().first() }.single { it.id == "new" }.favorite)
        compose.onNodeWithText("★ Favourite").performScrollTo().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("☆ Favourite").fetchSemanticsNodes().size == 2 }

        compose.onAllNodesWithText("Share")[0].performScrollTo().performClick()
        // The shared text is a header line followed by one hex per line, in palette order.
        assertEquals("EXAMPLE LABS · Color Reference Studio\n#AA0000\n#00BB00", viewed().getStringExtra(Intent.EXTRA_TEXT))

        compose.onNodeWithContentDescription("Copy #445566").performScrollTo().performClick()
        assertEquals("#445566", clip)
        compose.onAllNodesWithText("Delete")[1].performScrollTo().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("#112233").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("new"), runBlocking { dao.palettes().first() }.map { it.id })

        compose.onNodeWithText("All").performClick()
        shown("#445566")
    }
}
