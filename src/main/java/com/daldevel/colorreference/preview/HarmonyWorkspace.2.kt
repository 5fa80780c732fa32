package com.daldevel.colorreference.preview

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.coerceIn
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Layout widths in dp. Adaptive panes apply at [PANE_LAYOUT_MIN_WIDTH_DP] and wider. */
internal val PANE_LAYOUT_MIN_WIDTH_DP: Dp = 560.dp

/**
 * Wheel diameters. WHEEL_MIN and WHEEL_MAX bound the narrow layout's height-scaled wheel.
 */
private val WHEEL_WIDE = 240.dp
private val WHEEL_MIN = 132.dp
private val WHEEL_MAX = 176.dp
private val WHEEL_SHORT = 112.dp

/**
 * Content of the Harmony screen's constrained box: picks the wheel size and either the wide
 * two-pane layout or the narrow scrolling column, with the [SnackbarHost] at the bottom.
 */
@Composable
private fun BoxWithConstraintsScope.HarmonyScreenBox(
    snack: SnackbarHostState,
    s: StudioState,
    vm: StudioViewModel,
    format: String,
    editDelegate: MutableState<Boolean>,
    db: StudioDao,
    scope: CoroutineScope,
    saved: String,
    c: Context,
    inspectedHexDelegate: MutableState<String?>,
    modeMenuDelegate: MutableState<Boolean>,
    names: List<String>,
    advancedDelegate: MutableState<Boolean>,
) {
    // A short window keeps its layout but shrinks the wheel so it fits the height.
    val shortWindow = maxHeight < 440.dp
    // Wide panes at 560 dp and up, or whenever a pane hinge is present.
    val wide = maxWidth >= PANE_LAYOUT_MIN_WIDTH_DP || LocalPaneHinge.current != null
    // Short height wins over width: a wide but short window gets WHEEL_SHORT, not WHEEL_WIDE,
    // because the wide branch requires !shortWindow.
    val wheelSize = when {
        wide && !shortWindow -> WHEEL_WIDE
        // Narrow and short windows also take the fixed 112 dp wheel instead of scaling with
        // height.
        shortWindow -> WHEEL_SHORT
        else -> (maxHeight * 0.25f).coerceIn(WHEEL_MIN, WHEEL_MAX)
    }
    // The wheel size is passed per call, so each layout decides what size to render the input card
    // at.
    val input = @Composable { size: Dp -> ColorControlCard(s, vm, size, format) { setEdit(editDelegate, true) } }
    val actions = @Composable {
        EditorActions(
            onSave = { vm.save(db); scope.launch { snack.showSnackbar(saved) } },
            onCopy = { copyCode(c, s.color.hex()) },
            onShare = { shareCodes(c, s.palette) },
            onRichShare = { scope.launch { sharePaletteImage(c, s) } },
        )
    }
    // Tuning controls, handed to whichever layout is active.
    val tuning = @Composable { TuningSlot(s, vm) }
    val results = @Composable { showEmptyPrompt: Boolean ->
        ResultsSlot(s, wide, inspectedHexDelegate, vm, actions, modeMenuDelegate, names, showEmptyPrompt)
    }
    if (wide) {
        AdaptivePanes(
            left = { PanesLeft(input, wheelSize, actions, tuning) },
            right = { PanesRight(results, advancedDelegate, tuning, s, inspectedHexDelegate) },
        )
    } else {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The narrow column uses the height-scaled wheel; for example, a 600 dp tall window
            // gives 150 dp, inside the 132–176 range.
            input(wheelSize)
            // The narrow layout passes false for showEmptyPrompt, so no empty prompt is shown
            // there.
            results(false)
            TextButton(
                onClick = { toggleAdvanced(advancedDelegate) },
                Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) { AdvancedButtonLabel(advancedDelegate) }
            // Advanced controls appear only while the toggle is on, below the results in the same
            // scroll.
            if (isAdvanced(advancedDelegate)) {
                Panel { AdvancedPanel(tuning, s, inspectedHexDelegate) }
            }
        }
    }
    // Drawn after both layouts so it sits above them, aligned to the bottom of the constrained
    // box.
    SnackbarHost(snack, Modifier.align(Alignment.BottomCenter))
}
