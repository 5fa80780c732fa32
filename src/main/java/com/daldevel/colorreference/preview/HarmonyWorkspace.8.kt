package com.daldevel.colorreference.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

// Draws the nearby colour matches, stacked as rows when the space is narrow and side by side otherwise.
@Composable
private fun BoxWithConstraintsScope.NearbyMatchesContent(
    matches: MutableState<List<ColorMatch>>,
    detail: MutableState<ColorMatch?>,
    compact: Boolean,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("ΔE00", style = MaterialTheme.typography.labelSmall)
        }
        // Below 280dp the matches stack as full-width rows rather than splitting the width into
        // equal columns, so each code and ΔE00 label keeps room to read.
        if (maxWidth < 280.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Tapping a match stores it in detail; an empty list draws only the ΔE00 heading.
                matches.value.forEach { match ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .glass(14)
                            .clickable { detail.value = match }
                            .padding(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The swatch is a fixed 24dp square so every row lines up, whatever the
                        // code length.
                        Box(
                            Modifier
                                .size(24.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(color(nearbyMatchesPreview(match))),
                        )
                        // Weight 1 lets the code take the space left between the fixed swatch and
                        // the ΔE00 text, pushing the distance to the row's end.
                        Text(
                            match.code,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.weight(1f),
                        )
                        Text(
                            "ΔE00 ${fmt(match.deltaE)}",
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        } else {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each match gets an equal share of the row through weight(1f), so with four
                // matches each column gets a quarter of the width, less the 8dp gaps.
                matches.value.forEach { match ->
                    Column(
                        Modifier
                            .weight(1f)
                            .glass(16)
                            .clickable { detail.value = match }
                            .padding(8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The swatch fills the column width, and its height shrinks from 24dp to
                        // 16dp only when compact is set; the narrow layout ignores compact and
                        // always uses a 24dp square.
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(if (compact) 16.dp else 24.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(color(nearbyMatchesPreview(match))),
                        )
                        // The code is held to one line so a long code cannot make one column
                        // taller than its neighbours.
                        Text(match.code, maxLines = 1, style = MaterialTheme.typography.labelMedium)
                        Text(
                            "ΔE00 ${fmt(match.deltaE)}",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}
