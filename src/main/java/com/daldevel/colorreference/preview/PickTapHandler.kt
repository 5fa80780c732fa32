/*
 * Picks a color from a single tap on a bitmap drawn scaled to fit and centered. Unlike dragging,
 * it stores whole pixel indices in the shared state.
 */
package com.daldevel.colorreference.preview

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.floor

internal class PickTapHandler(
    private val bitmap: Bitmap,
    private val onColor: (Rgb) -> Unit,
    private val last: MutableState<Offset>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { p ->
            val scale = minOf(size.width.toFloat() / bitmap.width, size.height.toFloat() / bitmap.height)
            val ox = (size.width - bitmap.width * scale) / 2f
            val oy = (size.height - bitmap.height * scale) / 2f
            // Flooring maps a tap to the pixel under it; x equal to width is rejected below rather
            // than clamped.
            val x = floor((p.x - ox) / scale).toInt()
            val y = floor((p.y - oy) / scale).toInt()
            // Example: with scale 2.5 and ox 250, tap (300,100) gives pixel (20,40); taps in the
            // empty bands around the image give indices out of range and are dropped with no
            // callback.
            if (x in 0 until bitmap.width && y in 0 until bitmap.height) {
                last.value = Offset(x.toFloat(), y.toFloat())
                onColor(Rgb.fromInt(bitmap.getPixel(x, y)))
            }
        }
    }
}
