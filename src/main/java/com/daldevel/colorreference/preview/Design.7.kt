package com.daldevel.colorreference.preview

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun StudioIcon(index: Int, tint: Color) {
    Canvas(Modifier.size(22.dp)) {
        // Height is also sized from the width because the canvas is a 22dp square. Every y
        // coordinate multiplies w for that reason.
        val w = size.width
        val stroke = Stroke(
            1.65.dp.toPx(),
            cap = StrokeCap.Round,
            join = StrokeJoin.Round
        )
        // Index 4, and any other value including negatives, falls through to the last icon.
        when (index) {
            0 -> {
                // Pencil: slanted outline with a line across its upper end.
                val handle = Path().apply {
                    moveTo(w * .25f, w * .75f); lineTo(w * .70f, w * .30f); lineTo(w * .86f, w * .46f)
                    lineTo(w * .40f, w * .91f); lineTo(w * .20f, w * .94f); close()
                }
                drawPath(handle, tint, style = stroke)
                drawLine(
                    tint,
                    Offset(w * .57f, w * .24f),
                    Offset(w * .84f, w * .51f),
                    strokeWidth = 2.dp.toPx(),
                    cap = StrokeCap.Round
                )
            }

            1 -> {
                // Two concentric rings with a tick at the top and one at the right.
                drawCircle(tint, w * .40f, style = stroke)
                drawCircle(tint, w * .15f, style = stroke)
                // Both ticks span exactly the gap between the rings. For example, the top tick
                // runs from 0.5 − 0.40 = 0.10 to 0.5 − 0.15 = 0.35 of w.
                drawLine(tint, Offset(w * .5f, w * .1f), Offset(w * .5f, w * .35f), strokeWidth = stroke.width)
                drawLine(tint, Offset(w * .65f, w * .5f), Offset(w * .9f, w * .5f), strokeWidth = stroke.width)
            }

            // Cells start at 0.12w and 0.57w and are 0.31w wide. That leaves a 0.14w gap between
            // them and a 0.12w margin on each side.
            2 -> repeat(2) { x ->
                repeat(2) { y ->
                    drawRoundRect(
                        tint,
                        Offset(w * (.12f + x * .45f), w * (.12f + y * .45f)),
                        Size(w * .31f, w * .31f),
                        CornerRadius(w * .06f),
                        style = stroke
                    )
                }
            }

            3 -> {
                // Sheet with three text lines, the last one shorter.
                drawRoundRect(tint, Offset(w * .16f, w * .10f), Size(w * .68f, w * .80f), CornerRadius(w * .12f), style = stroke)
                drawLine(tint, Offset(w * .30f, w * .32f), Offset(w * .70f, w * .32f), strokeWidth = stroke.width)
                drawLine(tint, Offset(w * .30f, w * .50f), Offset(w * .70f, w * .50f), strokeWidth = stroke.width)
                drawLine(tint, Offset(w * .30f, w * .68f), Offset(w * .52f, w * .68f), strokeWidth = stroke.width)
            }

            else -> {
                // Ring with a filled centre dot and eight radial spokes.
                drawCircle(tint, w * .29f, style = stroke)
                // Without a stroke style, this circle is filled.
                drawCircle(tint, w * .08f)
                repeat(8) {
                    // The spokes sit 45° apart, and the first points right. Since y grows
                    // downward, it = 2 points down. They run from 0.32w to 0.43w, leaving a gap
                    // beyond the 0.29w ring.
                    val a = it * PI / 4.0
                    drawLine(
                        tint,
                        Offset(w * .5f + cos(a).toFloat() * w * .32f, w * .5f + sin(a).toFloat() * w * .32f),
                        Offset(w * .5f + cos(a).toFloat() * w * .43f, w * .5f + sin(a).toFloat() * w * .43f),
                        strokeWidth = stroke.width,
                        cap = StrokeCap.Round
                    )
                }
            }
        }
    }
}
