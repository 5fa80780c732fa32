/*
 * Renders a color-control card: a hue wheel with 15-degree step buttons, a hex and RGB readout,
 * and an edit action. Values are read from the StudioState passed in, and every hue change goes
 * through vm.update with a copied state. The layout adapts to two flags. When the width is narrow,
 * the hue buttons move to a row at the bottom and the edit action becomes an icon. When the wheel
 * is dense, padding and type shrink and the RGB line is hidden. Both the readout and the edit
 * button call onEdit.
 */
package com.daldevel.colorreference.preview

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlin.math.sign

@Composable
fun ColorControlCard(
    s: StudioState,
    vm: StudioViewModel,
    wheelSize: Dp,
    format: String,
    onEdit: () -> Unit
) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val availableWidth = maxWidth
        // The card counts as narrow below 260dp of available width, and this flag picks the whole
        // alternate layout below.
        val narrow = availableWidth < 260.dp
        // A wheel of 128dp or less counts as dense and turns on the compact styling.
        val dense = wheelSize <= 128.dp
        val lesser = stringResource(R.string.hue_less)
        val greater = stringResource(R.string.hue_more)
        val editLabel = stringResource(R.string.enter_color)
        // This is a local composable so that both layouts reuse one button, with the same labels
        // and update logic in each.
        @Composable
        fun HueButton(positive: Boolean) {
            // The label is keyed on both strings as well as direction, so a new resource value
            // after a configuration change is picked up.
            val contentDescription = remember(positive, greater, lesser) {
                if (positive) greater else lesser
            }
            // The lambda is remembered per view model and direction, so the button gets a stable
            // onClick across recompositions.
            val onClick = remember(vm, positive) {
                { vm.update {
                    val step = if (positive) 15.0 else -15.0
                    // Kotlin's % keeps the sign of the dividend. Stepping down from hue 5 gives
                    // -10 % 360 = -10, which the next line wraps to 350. Stepping up from 350
                    // gives 365 % 360 = 5.
                    val n = (it.hue + step) % 360.0
                    // Only a nonzero negative remainder gets 360 added, which keeps the stored hue
                    // within 0 up to but not including 360.
                    it.copy(hue = if (n != 0.0 && sign(n) != sign(360.0)) n + 360.0 else n)
                } }
            }
            FilledTonalButton(
                onClick = onClick,
                modifier = Modifier
                    .size(48.dp)
                    .semantics { this.contentDescription = contentDescription },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.filledTonalButtonColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant,
                    contentColor = MaterialTheme.colorScheme.onSurface
                ),
                contentPadding = PaddingValues(0.dp)
            ) { Text(if (positive) "+" else "−", fontSize = 24.sp) }
        }
        Column(
            Modifier
                .fillMaxWidth().glass(20)
                .padding(if (narrow || dense) 12.dp else 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // In the wide layout the decrement and increment buttons flank the wheel. In the
                // narrow layout they are omitted here and drawn in the bottom row instead.
                if (!narrow) HueButton(false)
                Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    StudioWheel(
                        h = s.hue,
                        s = s.saturation,
                        v = s.value,
                        compact = dense,
                        modifier = Modifier.width(minOf(wheelSize, if (narrow) availableWidth - 24.dp else availableWidth - 144.dp)),
                        onHue = remember(vm) { { h: Double -> vm.update { it.copy(hue = h) } } }
                    )
                }
                if (!narrow) HueButton(true)
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.16f))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    Modifier
                        .weight(1f)
                        .clickable(onClick = onEdit),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        s.color.hex(),
                        style = MaterialTheme.typography.headlineSmall.copy(fontSize = if (narrow || dense) 20.sp else 24.sp, lineHeight = 28.sp)
                    )
                    if (!dense) {
                        Text(
                            "RGB ${(s.color.r * 255).roundToInt()} · ${(s.color.g * 255).roundToInt()} · ${(s.color.b * 255).roundToInt()}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                if (narrow) {
                    // The icon itself has no description, so the label is attached through
                    // semantics on the button.
                    IconButton(
                        onClick = onEdit,
                        modifier = Modifier.semantics { contentDescription = editLabel }
                    ) { Icon(Icons.Filled.Edit, contentDescription = null) }
                } else {
                    TextButton(
                        onClick = onEdit,
                        modifier = Modifier.heightIn(min = 48.dp),
                        contentPadding = PaddingValues(horizontal = 8.dp)
                    ) { Text(editLabel, style = MaterialTheme.typography.labelLarge) }
                }
            }
            // This row appears only in the narrow layout and places the decrement and increment
            // buttons at opposite edges.
            if (narrow) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    HueButton(false)
                    HueButton(true)
                }
            }
        }
    }
}
