package com.daldevel.colorreference.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// The mode menu items, the saturation and brightness sliders, the tall or narrow
// layout of the harmony screen, and the results pane.

@Composable
private fun ColumnScope.ModeMenuItems(vm: StudioViewModel, names: List<Int>, modeMenu: MutableState<Boolean>) {
    // Labels are looked up by position, so names must hold one string resource per Harmony entry,
    // in entry order, or this throws or mislabels.
    Harmony.entries.forEachIndexed { i, h ->
        DropdownMenuItem(
            text = { Text(stringResource(names[i])) },
            onClick = {
                vm.update { it.copy(mode = h) }
                setModeMenuOpen(modeMenu, false)
            },
        )
    }
}

private fun onRgbPicked(inspectedHex: MutableState<String>, c: Rgb) {
    setInspectedHex(inspectedHex, c.hex())
}

@Composable
private fun HarmonySliders(s: StudioState, vm: StudioViewModel) {
    // Each slider writes one field through vm.update, leaving the rest of the state as it was.
    ValueSlider(stringResource(R.string.saturation), s.saturation) { v -> vm.update { it.copy(saturation = v) } }
    ValueSlider(stringResource(R.string.brightness), s.value) { v -> vm.update { it.copy(value = v) } }
}

@Composable
private fun HarmonyContent(input: @Composable (Dp) -> Unit, wheelSize: Dp, actions: @Composable () -> Unit, tuning: @Composable () -> Unit) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Short panes shrink the input and leave out the tuning panel.
        val tall = maxHeight >= 480.dp
        // Tall panes use the full wheel size; shorter panes fall back to a fixed 112 dp so the
        // input still leaves room for the actions.
        val inputSize = if (tall) wheelSize else 112.dp
        Column(
            Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Order matters in the column: input first, then actions, then the optional tuning
            // panel at the bottom.
            input(inputSize)
            actions()
            // Tuning is only shown from 480 dp of height upward; the column scrolls, so a tall
            // input plus tuning can still overflow.
            if (tall) Panel { tuning() }
        }
    }
}

@Composable
private fun HarmonyResults(results: @Composable (Dp) -> Unit, advanced: MutableState<Boolean>, tuning: @Composable () -> Unit, s: StudioState, inspectedHex: MutableState<String>) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        resultsBoxContent(results, advanced, tuning, s, inspectedHex)
    }
}
