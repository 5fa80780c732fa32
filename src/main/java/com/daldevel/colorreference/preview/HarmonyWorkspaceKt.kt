package com.daldevel.colorreference.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

// Column of the harmony screen: the title row with the mode menu, the palette strip and the
// nearby matches. The shared actions are shown here only when the layout is not wide.
@Composable
private fun HarmonyColumn(
    s: StudioState,
    wide: Boolean,
    inspectedHex: MutableState<String>,
    vm: StudioViewModel,
    actions: @Composable () -> Unit,
    modeMenu: MutableState<Boolean>,
    names: List<Int>,
    compressed: Boolean,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(if (compressed) 6.dp else 12.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SectionTitle(stringResource(R.string.palette))
            Box(contentAlignment = Alignment.TopStart) {
                // The menu's open state lives in the caller's modeMenu, so it survives
                // recomposition; picking a mode or dismissing closes it.
                TextButton(onClick = { modeMenu.value = true }) {
                    Text(
                        text = stringResource(names[s.harmony.ordinal]) + " ▾",
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
                DropdownMenu(expanded = modeMenu.value, onDismissRequest = { modeMenu.value = false }) {
                    // names is indexed by each entry's ordinal, so it must hold one string
                    // resource per HarmonyMode entry, in declaration order, or labels shift or the
                    // index runs out of range.
                    HarmonyMode.entries.forEachIndexed { i, m ->
                        DropdownMenuItem(
                            text = { Text(stringResource(names[i])) },
                            onClick = {
                                vm.toggleHarmony(m)
                                modeMenu.value = false
                            },
                        )
                    }
                }
            }
        }
        // Swatch size depends on layout: 88 when wide and not compressed, 32 when compressed in
        // either layout, otherwise 48.
        PaletteStrip(
            s.palette,
            if (wide && !compressed) 88 else if (compressed) 32 else 48,
            remember(inspectedHex) { { c: Rgb -> inspectedHex.value = c.hex } },
        )
        NearbyMatches(selected = s.color, onSelect = remember(vm) { { c: Rgb -> vm.tryColor(c) } }, compact = compressed)
        // In wide layouts the caller places these actions elsewhere, so they appear here only when
        // narrow.
        if (!wide) actions()
    }
}
