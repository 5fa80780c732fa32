package com.daldevel.colorreference.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Hue stays in degrees while saturation and value are scaled from 0–1 to percent, e.g. (210, 0.5,
 * 0.8) gives "210", "50", "80".
 */
private fun hsvStrings(hsv: Vec3) = mutableStateOf(listOf(hsv.x, hsv.y * 100, hsv.z * 100).map { fmt(it) })

private fun cmykStrings(initial: Rgb) = mutableStateOf(ColorInputs.cmyk(initial).map { fmt(it * 100) })

// Colour input dialog content: mode chips, the hex field or the per-channel fields, and the result preview.
@Composable
private fun ColorInputContent(
    result: Rgb?,
    hex: MutableState<String>,
    fields: List<String>,
    rgb: MutableState<List<String>>,
    cm: MutableState<List<String>>,
    hs: MutableState<List<String>>,
    mode: MutableState<String>,
) {
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("HEX", "RGB", "CMYK", "HSV").forEach { name ->
                FilterChip(
                    mode.value == name,
                    {
                        // Carry the current colour over into the fields of the newly chosen mode
                        if (result != null) {
                            hex.value = result.hex()
                            rgb.value = listOf(result.r, result.g, result.b)
                                .map { Math.rint(it * 255).toInt().toString() }
                            // Only the value of the fresh state is kept; the wrapper from
                            // hsvStrings is discarded, so hs keeps its identity and observers.
                            hs.value = hsvStrings(ColorEngine.hsv(result)).value
                            cm.value = cmykStrings(result).value
                        }
                        mode.value = name
                    },
                    { Text(name) })
            }
        }
        if (mode.value == "HEX") {
            OutlinedTextField(
                hex.value, { hex.value = it }, modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.hex)) }, isError = result == null, singleLine = true,
            )
        } else {
            val labels = when (mode.value) {
                "RGB" -> listOf("R · 0–255", "G · 0–255", "B · 0–255")
                "CMYK" -> listOf("C %", "M %", "Y %", "K %")
                else -> listOf("H° · 0–360", "S %", "V %")
            }
            fields.forEachIndexed { i, s ->
                OutlinedTextField(
                    s,
                    { text ->
                        val updated = fields.toMutableList().also { it[i] = text }
                        // Any mode other than RGB or CMYK writes to the HSV strings, matching the
                        // label fallback above.
                        when (mode.value) {
                            "RGB" -> rgb.value = updated
                            "CMYK" -> cm.value = updated
                            else -> hs.value = updated
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(labels[i]) },
                    isError = result == null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true,
                )
            }
        }
        if (mode.value == "CMYK")
            Text(stringResource(R.string.cmyk_note), style = MaterialTheme.typography.bodySmall)
        // The swatch and hex readout appear only when the inputs parse to a colour.
        if (result != null) {
            Swatches(listOf(result))
            Text(result.hex())
        }
    }
}
