/*
 * Picks colors by dragging over a bitmap drawn scaled to fit and centered in the view. Each drag
 * start and move maps the pointer to bitmap coordinates, stores them in the shared state and
 * reports that pixel's color.
 */
package com.daldevel.colorreference.preview

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PickDragHandler(
    private val bitmap: Bitmap,
    private val onColor: (Rgb) -> Unit,
    private val last: MutableState<Offset>
) : PointerInputEventHandler {
    // Maps a pointer position onto the bitmap, which is scaled to fit and centered in the view.
    private fun PointerInputScope.sample(p: Offset) {
        // Example: a 1000x500 view and a 200x200 bitmap give scale 2.5, ox 250 and oy 0, so
        // pointer (300,100) maps to (20,40).
        val scale = minOf(size.width.toFloat() / bitmap.width, size.height.toFloat() / bitmap.height)
        val ox = (size.width - bitmap.width * scale) / 2f
        val oy = (size.height - bitmap.height * scale) / 2f
        val q = (p - Offset(ox, oy)) / scale
        // The bounds check is inclusive, so x equal to width passes; the clamp below keeps
        // getPixel in range.
        return if (q.x !in 0f..bitmap.width.toFloat() || q.y !in 0f..bitmap.height.toFloat()) Unit else {
            last.value = Offset(q.x.coerceIn(0f, bitmap.width - 1f), q.y.coerceIn(0f, bitmap.height - 1f))
            onColor(Rgb.fromInt(bitmap.getPixel(last.value.x.toInt(), last.value.y.toInt())))
        }
    }
    override suspend fun PointerInputScope.invoke() {
        // Drag changes are consumed so other pointer handlers see them as handled.
        detectDragGestures(
            onDragStart = { sample(it) },
            onDrag = { ch, _ -> ch.consume(); sample(ch.position) }
        )
    }
}
