package com.daldevel.colorreference.preview

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
private fun CandidateDeltaColumn(studio: StudioState, candidate: Rgb) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        PaletteStrip(listOf(studio.color, candidate), 96)
        // Both colors go through XYZ and Lab before the CIEDE2000 difference is taken.
        Text("\u0394E00 ${fmt(ColorEngine.delta2000(ColorEngine.lab(ColorEngine.xyz(studio.color)), ColorEngine.lab(ColorEngine.xyz(candidate))))}", style = MaterialTheme.typography.titleMedium)
    }
}

@Composable
private fun SelectButton(vm: StudioViewModel, candidate: Rgb, inspectedHex: MutableState<String>) {
    // Remembering the lambda keyed on its captures keeps the same click handler across
    // recompositions until one of them changes.
    TextButton(onClick = remember(vm, candidate, inspectedHex) { { vm.select(candidate); inspectedHex.value = "" } }) { Text("Select") }
}

@Composable
private fun CopyButton(c: Context, candidate: Rgb, inspectedHex: MutableState<String>) {
    // Clearing the inspected hex after copying closes the candidate inspection.
    TextButton(onClick = remember(c, candidate, inspectedHex) { { copyCode(c, candidate.hex()); inspectedHex.value = "" } }) { Text("Copy") }
}

// Closes the color editor without applying anything.
private fun closeEditor(edit: MutableState<Boolean>) {
    edit.value = false
}

// Selects the color chosen in the editor and closes it.
private fun applyEditedColor(vm: StudioViewModel, edit: MutableState<Boolean>, color: Rgb) {
    vm.select(color)
    edit.value = false
}

@Composable
fun ColorInputDialog(initial: Rgb, onClose: () -> Unit, onApply: (Rgb) -> Unit) {
    val modeState = rememberSaveable { mutableStateOf("HEX") }
    val mode by modeState
    val hexState = rememberSaveable { mutableStateOf(initial.hex()) }
    val hex by hexState
    // Computed on every recomposition from the initial color, though only the first value seeds
    // the saved HS state.
    val initHsv = ColorEngine.hsv(initial)
    // Channels are stored as 0–255 text, so a channel of 0.5 becomes round(127.5) = "128".
    val rgbState = rememberSaveable { mutableStateOf(listOf(initial.r, initial.g, initial.b).map { kotlin.math.round(it * 255.0).toInt().toString() }) }
    val rgb by rgbState
    val hsState = rememberSaveable { hsInitial(initHsv) }
    val hs by hsState
    val cmState = rememberSaveable { cmInitial(initial) }
    val cm by cmState
    // Any mode other than RGB or CMYK, including HEX, yields the HS fields.
    val fields = when (mode) { "RGB" -> rgb; "CMYK" -> cm; else -> hs }
    // HEX mode parses the hex text directly, while the other modes parse their field list, so
    // switching mode changes which saved state drives the result.
    val result = if (mode == "HEX") Rgb.parse(hex) else ColorInputs.parse(mode, fields)
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { colorInputConfirm(result, onApply) },
        dismissButton = { colorInputDismiss(onClose) },
        title = { Text("Input color", fontWeight = FontWeight.Bold) },
        text = { colorInputFields(result, hexState, fields, rgbState, hsState, cmState, modeState) }
    )
}
