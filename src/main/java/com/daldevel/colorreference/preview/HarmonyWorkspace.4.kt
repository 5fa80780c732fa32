package com.daldevel.colorreference.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

// Declared elsewhere in this file:
//   private fun isAdvanced(advanced: MutableState<Boolean>): Boolean
//   private fun setAdvanced(advanced: MutableState<Boolean>, value: Boolean)
//   private fun setInspectedHex(inspectedHex: MutableState<String>, value: String)

@Composable
private fun BoxWithConstraintsScope.HarmonyWorkspace(
    results: @Composable (Boolean) -> Unit,
    advanced: MutableState<Boolean>,
    tuning: @Composable () -> Unit,
    s: StudioState,
    inspectedHex: MutableState<String>,
) {
    // Short panes keep the fine-tune controls behind a toggle; taller panes show the tones instead.
    val compactPane = maxHeight < 440.dp
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Results receive the compact flag so they can shrink alongside the hidden tones strip.
        results(compactPane)
        // On a compact pane the tones strip is never shown; only the toggle and optional tuning
        // panel appear, so the two branches are mutually exclusive by height.
        if (compactPane) {
            TextButton(onClick = { toggleAdvanced(advanced) }) { Text(stringResource(R.string.fine_tune)) }
            if (isAdvanced(advanced)) {
                Panel { tuning() }
            }
        }
        if (!compactPane) {
            Panel { tonesPanel(s, inspectedHex) }
        }
    }
}

@Composable
private fun ColumnScope.tonesPanel(s: StudioState, inspectedHex: MutableState<String>) {
    SectionTitle(stringResource(R.string.tones))
    // Tapping a tone stores its hex in the shared inspected state, replacing any earlier
    // selection.
    PaletteStrip(ColorEngine.tones(s.color), 64) { setInspectedHex(inspectedHex, it.hex()) }
}

private fun toggleAdvanced(advanced: MutableState<Boolean>) {
    setAdvanced(advanced, !isAdvanced(advanced))
}

@Composable
private fun RowScope.fineTuneLabel(advanced: MutableState<Boolean>) {
    // The arrow points up while the panel is open and down while closed.
    Text(stringResource(R.string.fine_tune) + if (isAdvanced(advanced)) " \u25b4" else " \u25be")
}

@Composable
private fun ColumnScope.advancedPanel(
    tuning: @Composable () -> Unit,
    s: StudioState,
    inspectedHex: MutableState<String>,
) {
    tuning()
    SectionTitle(stringResource(R.string.tones))
    // Same tones as the workspace strip but at 56 instead of 64, fitting below the tuning
    // controls.
    PaletteStrip(ColorEngine.tones(s.color), 56) { setInspectedHex(inspectedHex, it.hex()) }
}

private fun clearInspectedHex(inspectedHex: MutableState<String>) {
    // An empty hex marks that no tone is being inspected.
    setInspectedHex(inspectedHex, "")
}
