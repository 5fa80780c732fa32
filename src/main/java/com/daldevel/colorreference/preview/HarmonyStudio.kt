/*
 * Builds Compose controls for a color studio: a labeled percentage slider, a strip of clickable
 * color swatches with hex captions, and a draggable hue wheel. None of these keep their own state.
 * The caller passes in the current values and gets changes back through callbacks. StudioWheel
 * turns touches and accessibility actions into a hue in degrees and draws the ring, thumb and
 * center disc from the h, s and v it is given. PaletteStrip either copies a swatch's hex code or
 * passes the swatch to onSelect.
 */
package com.daldevel.colorreference.preview

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Expects value in 0..1, because the Slider below uses its default range, and reports each new
 * position through onChange while the user drags.
 */
@Composable
fun ValueSlider(label: String, value: Double, onChange: (Double) -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(label, style = MaterialTheme.typography.labelLarge)
            // Shows the fraction as a whole percent: 0.456 becomes 45.6, which rounds to 46%.
            Text(
                "${(value * 100).roundToInt()}%",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
        }
        // With no valueRange the track spans 0 to 1, so the Double is narrowed to Float for
        // display and widened back for the callback.
        Slider(
            value = value.toFloat(),
            onValueChange = { onChange(it.toDouble()) },
            modifier = Modifier.height(36.dp).semantics { contentDescription = label },
            colors = SliderDefaults.colors(
                thumbColor = Orange,
                activeTrackColor = Orange,
                inactiveTrackColor = MaterialTheme.colorScheme.outline.copy(alpha = .15f)
            )
        )
    }
}

/**
 * A null onSelect makes every swatch copy its hex code through copyCode. Otherwise a tap hands the
 * Rgb to onSelect. Height is taken as dp.
 */
@Composable
fun PaletteStrip(colors: List<Rgb>, height: Int, onSelect: ((Rgb) -> Unit)? = null) {
    // The action word is resolved once and prefixed to each swatch's description, so screen
    // readers announce what a tap will do.
    val action = stringResource(if (onSelect == null) R.string.copy else R.string.apply)
    val context = LocalContext.current
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Each swatch has weight 1f, so n colors share the width equally. An empty list leaves
            // both rows empty.
            colors.forEach { rgb ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(height.dp)
                        .background(color(rgb))
                        .clickable { if (onSelect == null) copyCode(context, rgb.hex()) else onSelect(rgb) }
                        .semantics { contentDescription = "$action ${rgb.hex()}" }
                )
            }
        }
        // Uses the same equal weights as the swatch row, so each hex caption lines up under its
        // swatch.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            colors.forEach { rgb ->
                Text(
                    rgb.hex(),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Treats h as degrees; s and v only affect the center color and caption. onHue always receives a
 * hue in [0, 360).
 */
@Composable
fun StudioWheel(
    h: Double,
    s: Double,
    v: Double,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
    onHue: (Double) -> Unit
) {
    // The pointerInput(Unit) blocks are never restarted, so they read onHue through this holder to
    // reach the latest lambda instead of the one captured on first composition.
    val latestOnHue by rememberUpdatedState(onHue)
    val label = stringResource(R.string.wheel_access, h.roundToInt())
    val rgb = ColorEngine.fromHsv(h, s, v)
    val selected = color(rgb)
    val dark = LocalStudioDark.current
    // Black or white, whichever contrasts more with the selected color.
    val foreground = if (
        ColorEngine.contrast(rgb, Rgb(0.0, 0.0, 0.0)) > ColorEngine.contrast(rgb, Rgb(1.0, 1.0, 1.0))
    ) Color.Black else Color.White

    // Measures the angle of p around the box center. Screen y grows downward, so angles run
    // clockwise from the right edge. A point straight above the center gives atan2 = -90°, which
    // mod wraps to 270. A point straight to the right gives 0.
    fun hueOf(size: IntSize, p: Offset): Double =
        Math.toDegrees(atan2((p.y - size.height / 2).toDouble(), (p.x - size.width / 2).toDouble())).mod(360.0)

    Box(
        modifier = modifier.widthIn(max = 380.dp).fillMaxWidth().aspectRatio(1f).semantics {
            contentDescription = label
            progressBarRangeInfo = ProgressBarRangeInfo(h.toFloat(), 0f..360f)
            // Lets accessibility services set the hue directly. The requested value is wrapped, so
            // 370 becomes 10, and returning true reports the action as handled.
            setProgress { value ->
                latestOnHue(value.toDouble().mod(360.0))
                true
            }
        }.pointerInput(Unit) {
            // Sets the hue at the first touch and on every move. Consuming each change keeps the
            // drag from also reaching enclosing gesture handlers.
            detectDragGestures(
                onDragStart = { latestOnHue(hueOf(size, it)) },
                onDrag = { change, _ ->
                    change.consume()
                    latestOnHue(hueOf(size, change.position))
                }
            )
        }.pointerInput(Unit) {
            // A separate detector handles a single tap, which jumps the hue without a drag.
            detectTapGestures { latestOnHue(hueOf(size, it)) }
        },
        contentAlignment = Alignment.Center
    ) {
        Canvas(Modifier.fillMaxSize()) {
            // The ring's center line sits at 41.5% of the shorter side, and its stroke is 13% of
            // that. On a 400 px canvas, r = 166 and ring ≈ 21.6.
            val r = size.minDimension * .415f
            val ring = r * .13f
            // Draws 72 ticks, one every 5° (PI/36 rad), starting at 1.12r just outside the ring.
            // Every sixth tick, one per 30°, reaches 1.16r instead of 1.14r.
            repeat(72) { i ->
                val a = (i * PI / 36)
                val start = Offset(center.x + cos(a).toFloat() * r * 1.12f, center.y + sin(a).toFloat() * r * 1.12f)
                val end = Offset(
                    center.x + cos(a).toFloat() * r * (if (i % 6 == 0) 1.16f else 1.14f),
                    center.y + sin(a).toFloat() * r * (if (i % 6 == 0) 1.16f else 1.14f)
                )
                drawLine(
                    if (dark) Color.White.copy(alpha = .18f) else Navy.copy(alpha = .18f),
                    start,
                    end,
                    strokeWidth = 1.dp.toPx()
                )
            }
            // Thirteen stops from 0° to 360° in 30° steps. The last stop repeats the first hue, so
            // the sweep closes without a seam at the right edge, where both the sweep and hueOf
            // start.
            val hues = (0..12).map { color(ColorEngine.fromHsv(it * 30.0, .72, .96)) }
            drawCircle(
                Brush.sweepGradient(hues),
                radius = r,
                style = Stroke(ring)
            )
            // Draws a soft halo of the selected color inside the ring, fading out toward 0.89r.
            drawCircle(
                Brush.radialGradient(
                    listOf(
                        selected.copy(alpha = .24f),
                        Color.Transparent
                    )
                ),
                radius = r * .89f
            )
            // The center disc is lighter toward the top-left and shaded toward Navy at the
            // bottom-right, along the diagonal across its bounding square.
            val inner = r * .77f
            drawCircle(
                Brush.linearGradient(
                    listOf(
                        lerp(selected, Color.White, .26f),
                        selected,
                        lerp(selected, Navy, .15f)
                    ),
                    start = Offset(center.x - inner, center.y - inner),
                    end = Offset(center.x + inner, center.y + inner)
                ),
                radius = inner
            )
            // Draws a thin rim on the disc edge, bright at one corner and fading through
            // transparent.
            drawCircle(
                Brush.linearGradient(
                    listOf(
                        Color.White.copy(alpha = .8f),
                        Color.Transparent,
                        Color.White.copy(alpha = .2f)
                    )
                ),
                radius = inner,
                style = Stroke(1.2f.dp.toPx())
            )
            // Draws a 78° highlight arc starting at 205°, on the upper left, just inside the disc
            // at 0.94 of its radius.
            drawArc(
                Color.White.copy(alpha = .36f),
                205f,
                78f,
                false,
                topLeft = center - Offset(inner * .94f, inner * .94f),
                size = Size(inner * 1.88f, inner * 1.88f),
                style = Stroke(1.dp.toPx(), cap = StrokeCap.Round)
            )
            // Places the thumb using the same clockwise-from-right convention as hueOf, so it
            // lands under the finger. For example, h = 90 puts it straight below the center.
            val a = Math.toRadians(h)
            val p = center + Offset(cos(a).toFloat() * r, sin(a).toFloat() * r)
            // Stacks the thumb in layers: a faint shadow shifted 4 dp down, a white cap, the
            // selected color, then a small glint offset up and to the left.
            drawCircle(Navy.copy(alpha = .16f), ring * .9f, p + Offset(0f, 4.dp.toPx()))
            drawCircle(Color.White, ring * .83f, p)
            drawCircle(selected, ring * .53f, p)
            drawCircle(Color.White.copy(alpha = .8f), ring * .2f, p - Offset(ring * .14f, ring * .14f))
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Compact mode drops the "HUE" caption and the hex line and uses a smaller style for
            // the degree number.
            if (!compact) {
                Text(
                    "HUE",
                    color = foreground.copy(alpha = .72f),
                    letterSpacing = 3.sp,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            Text(
                "${h.roundToInt()}°",
                color = foreground,
                style = if (compact) MaterialTheme.typography.headlineSmall.copy(fontSize = 32.sp, lineHeight = 38.sp) else MaterialTheme.typography.displayLarge
            )
            if (!compact) {
                Text(
                    rgb.hex(),
                    color = foreground.copy(alpha = .85f),
                    letterSpacing = 1.sp,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }
}
