package com.daldevel.colorreference.preview

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

// Click handlers and composable pieces of the nearby-match list: the match detail
// column and its select and copy buttons.
fun showMatchDetail(m: ColorMatch, detail: MutableState<ColorMatch?>) = setDetail(detail, m)

/**
 * Same effect as showMatchDetail; both set detail to the tapped match.
 */
fun showMatchDetailFromCard(m: ColorMatch, detail: MutableState<ColorMatch?>) = setDetail(detail, m)

fun clearMatchDetail(detail: MutableState<ColorMatch?>) = setDetail(detail, null)

@Composable
fun matchCodeText(m: ColorMatch) = Text(m.code)

@Composable
fun matchDetailColumn(selected: Rgb, m: ColorMatch) = Column(
    verticalArrangement = Arrangement.spacedBy(12.dp),
    horizontalAlignment = Alignment.Start,
) {
    // Two swatches side by side: the current selection first, then the match's preview colour.
    PaletteStrip(
        listOf(selected, previewRgb(m)),
        height = 96,
    )
    // The ΔE00 value shown is the match's own stored deltaE, formatted by fmt; it is not
    // recomputed from the two swatches above it.
    Text("\u0394E00 ${fmt(m.deltaE)}")
    Text(stringResource(R.string.munsell_note), style = MaterialTheme.typography.bodySmall)
}

fun onSelectClick(onSelect: (Rgb) -> Unit, m: ColorMatch, detail: MutableState<ColorMatch?>) {
    // The caller receives the previewed colour, not the selected one, so choosing a match replaces
    // the selection with exactly what the strip showed.
    onSelect(previewRgb(m))
    // Clearing detail afterwards closes the detail view; both select and copy end this way.
    setDetail(detail, null)
}

@Composable
fun matchSelectButton(onSelect: (Rgb) -> Unit, m: ColorMatch, detail: MutableState<ColorMatch?>) =
    TextButton(onClick = { onSelectClick(onSelect, m, detail) }) {
        Text(stringResource(R.string.select))
    }

fun copyMatchCode(c: Context, m: ColorMatch, detail: MutableState<ColorMatch?>) {
    copyCode(c, m.code)
    setDetail(detail, null)
}

@Composable
fun matchCopyButton(c: Context, m: ColorMatch, detail: MutableState<ColorMatch?>) =
    TextButton(onClick = { copyMatchCode(c, m, detail) }) {
        Text(stringResource(R.string.copy_code))
    }
