/*
 * Captures what a start of MainActivity shows, with no FreshInstall rule and only a test
 * WorkManager, for reading outside the assertions of the real tests.
 */
package com.daldevel.colorreference.preview

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Not a test (its name matches none of Surefire's patterns): `mvn -B test -Dtest=StartMain` starts MainActivity
 *  under Robolectric, writes target/start.png and prints the texts on the screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartMain {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Initialises a test WorkManager for the application context, so WorkManager lookups can
     * answer during the run.
     */
    @Before fun workManager() = WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext())

    @Test fun start() {
        // The studio draws nothing until the preferences store has answered once.
        rule.waitUntil(10_000) { rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes().isNotEmpty() }
        // The relative path resolves against the working directory; use closes the stream even if
        // capture or compression throws.
        File("target/start.png").outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The matcher accepts every node, and the unmerged tree lists texts inside merged rows one
        // by one. The prefix on each printed line tells text, field content and content
        // description apart.
        for (node in rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("text: $it") }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("field: $it") }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("icon: $it") }
        }
        println("screenshot: target/start.png")
    }
}
