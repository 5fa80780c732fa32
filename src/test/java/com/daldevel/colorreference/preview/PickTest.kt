/*
 * Drives the Pick screen of MainActivity on a fixed 411×891 dp screen with native rendering, so
 * captured images hold real pixels. A tiny photo with a distinct colour per pixel is fed in
 * through a faked picker result. at() turns image coordinates into touch positions with
 * fit-and-centre geometry, so each tap can be checked against the hex of the exact pixel it should
 * pick. Other tests cover the camera permission flow and saving collected samples as one palette.
 */
package com.daldevel.colorreference.preview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class PickTest {
    private val fresh = FreshInstall(onboarded = true)
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules = chain(fresh, compose)
    /**
     * Looked up on each use, so after recreate() it reaches the ViewModel through the current
     * activity.
     */
    private val vm get() = ViewModelProvider(compose.activity)[StudioViewModel::class.java]
    private val selected get() = vm.state.value.color.hex()

    /** An 8×2 photo, each pixel its own colour: wider than the box, so it is letterboxed above and below. */
    private val photo = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888).apply {
        // Red runs from 10 to 220 and blue from 255 to 45 across the columns, and green is 50 or
        // 150 by row, so all sixteen pixels differ; pixel (2, 1), for example, is rgb(70, 150,
        // 195).
        for (x in 0 until 8) for (y in 0 until 2) setPixel(x, y, android.graphics.Color.rgb(30 * x + 10, 100 * y + 50, 255 - 30 * x))
    }
    private fun hexAt(x: Int, y: Int) = Rgb.fromInt(photo.getPixel(x, y)).hex()
    private val hint = "Tap or drag on the picture to pick the colour under your finger."
    private val picture get() = compose.onNodeWithContentDescription(hint)

    /**
     * The tab appears only once the first screen is drawn, hence the wait before clicking.
     */
    @Before fun openPick() {
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Pick").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Pick").performClick()
    }

    /**
     * The PNG is registered with the shadow content resolver before the result arrives, so loading
     * the returned URI finds the bytes. The picker intent never runs; only its result is injected.
     */
    private fun choosePhoto() {
        val uri = Uri.parse("content://photos/blocks.png")
        val png = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(fresh.context.contentResolver).registerInputStreamSupplier(uri) { png.inputStream() }
        compose.onNodeWithText("Choose photo").performClick()
        val request = shadowOf(compose.activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_PICK_IMAGES, request.action)
        shadowOf(compose.activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(hint).fetchSemanticsNodes().isNotEmpty() }
    }
    /** Where image point (x, y) lies in the picture's box, the photo fitted and centred. */
    private fun TouchInjectionScope.at(x: Float, y: Float): Offset {
        // s is the scale that fits the 8×2 image into the box. For an 800×400 box, s = 100 and the
        // image spans 800×200, starting 100 from the top, so image point (2.5, 0.5), the middle of
        // pixel (2, 0), maps to (250, 150).
        val s = minOf(width / 8f, height / 2f)
        return Offset((width - 8 * s) / 2 + x * s, (height - 2 * s) / 2 + y * s)
    }
    private fun SemanticsNodeInteraction.tap(x: Float, y: Float) = performTouchInput { click(at(x, y)) }

    /**
     * The capture checks the fit: the middle of pixel (2, 1) must match the photo, and a spot
     * halfway up the top margin must not. A drag must select the pixel under its last point, and
     * both the picture and its mapping must survive activity recreation.
     */
    @Test fun photoIsShownFittedAndTapOrDragPicksItsPixelAlsoAfterRecreation() {
        choosePhoto()
        val shot = picture.captureToImage().asAndroidBitmap()
        val s = minOf(shot.width / 8f, shot.height / 2f); val oy = (shot.height - 2 * s) / 2
        val shown = shot.getPixel((2.5f * s).toInt(), (oy + 1.5f * s).toInt())
        // Shifts of 0, 8 and 16 compare blue, green and red one at a time, each within 2, and
        // leave alpha out.
        assertTrue((0..16 step 8).all { abs((shown shr it and 255) - (photo.getPixel(2, 1) shr it and 255)) <= 2 })
        assertNotEquals(photo.getPixel(2, 0), shot.getPixel((2.5f * s).toInt(), (oy / 2).toInt()))

        picture.tap(2.5f, 0.5f)
        compose.onNodeWithText(hexAt(2, 0)).assertIsDisplayed()
        // A row 11 dp above the picked spot; its pixel must differ from the earlier capture, so
        // the tap draws a mark near the pick.
        val ring = (oy + .5f * s - with(compose.density) { 11.dp.toPx() }).toInt()
        assertNotEquals(shot.getPixel((2.5f * s).toInt(), ring), picture.captureToImage().asAndroidBitmap().getPixel((2.5f * s).toInt(), ring))

        picture.performTouchInput { down(at(1.5f, 1.5f)); moveTo(at(4f, 1.5f)); moveTo(at(6.5f, 1.5f)); up() }
        compose.onNodeWithText(hexAt(6, 1)).assertIsDisplayed()

        compose.activityRule.scenario.recreate()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(hint).fetchSemanticsNodes().isNotEmpty() }
        picture.tap(4.5f, 1.5f)
        compose.onNodeWithText(hexAt(4, 1)).assertIsDisplayed()
    }

    /**
     * Positions are floored to pixels, so 1.75 picks column 1 and (7.99, 1.99) still picks the
     * last pixel. Taps in the margins above and below change nothing. A drag that leaves the image
     * keeps the pixel of its last point inside. One ending exactly on the box's right edge, image
     * x = 8 since the letterbox leaves no side margin, must stay on column 7.
     */
    @Test fun tapAndDragMapOntoPixelsIgnoreMarginsAndKeepTheRightEdge() {
        choosePhoto()
        picture.tap(1.75f, 0.5f); assertEquals(hexAt(1, 0), selected)
        picture.tap(7.99f, 1.99f); assertEquals(hexAt(7, 1), selected)
        picture.tap(3.5f, -0.2f); assertEquals(hexAt(7, 1), selected)
        picture.tap(3.5f, 2.2f); assertEquals(hexAt(7, 1), selected)

        picture.performTouchInput { down(at(0.5f, 0.5f)); moveTo(at(2.5f, 0.5f)); moveTo(at(5.5f, 1.2f)); moveTo(at(5.5f, 2.6f)); up() }
        assertEquals(hexAt(5, 1), selected)
        picture.performTouchInput { down(at(3.5f, 0.5f)); moveTo(at(6f, 0.5f)); moveTo(Offset(width.toFloat(), at(0f, 0.5f).y)); up() }
        assertEquals(hexAt(7, 0), selected)
        picture.performTouchInput { down(at(3.5f, 1.5f)); moveTo(at(1f, 1.5f)); moveTo(at(-0.5f, 1.5f)); up() }
        assertEquals(hexAt(1, 1), selected)
    }

    /**
     * The refusal is delivered by calling onRequestPermissionsResult with the captured request
     * code. After the shadow grants the permission, a second click must show the starting message
     * and clear the refusal, and two seconds of main-clock time must pass without a crash.
     */
    @Test fun cameraAsksPermissionRefusalIsShownGrantStartsWithoutCrash() {
        compose.onNodeWithText("Use camera").performClick()
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        compose.onNodeWithText("Camera permission was refused.").assertIsDisplayed()

        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        compose.onNodeWithText("Use camera").performClick()
        compose.onNodeWithText("Starting the camera…").assertIsDisplayed()
        compose.onAllNodesWithText("Camera permission was refused.").assertCountEquals(0)
        compose.mainClock.advanceTimeBy(2_000)
        compose.onNodeWithText("Starting the camera…").assertIsDisplayed()
    }

    /**
     * Samples keep the order they were added: the starting colour, then #336699 chosen on the UI
     * thread through the ViewModel. Saving writes one palette whose colors field joins them with a
     * comma, and the Library tab must then show both swatches.
     */
    @Test fun samplesAreAddedShownAndSavedAsOnePaletteInTheLibrary() {
        val first = selected
        compose.onNodeWithText("Add sample").performScrollTo().performClick()
        compose.runOnUiThread { vm.select(Rgb.parse("#336699")!!) }
        compose.onNodeWithText("Add sample").performScrollTo().performClick()
        compose.onNodeWithContentDescription("Copy $first").performScrollTo().assertIsDisplayed()
        compose.onNodeWithContentDescription("Copy #336699").performScrollTo().assertIsDisplayed()

        compose.onNodeWithText("Save samples").performScrollTo().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Saved to the library").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf("$first,#336699"), runBlocking { StudioDb.get(fresh.context).dao().palettes().first() }.map { it.colors })

        compose.onNodeWithText("Reference").performClick()
        compose.onNodeWithText("Library").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Copy #336699").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Copy $first").assertIsDisplayed()
        compose.onNodeWithContentDescription("Copy #336699").assertIsDisplayed()
    }
}
