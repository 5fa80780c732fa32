package com.daldevel.colorreference.preview

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Works on a copy so the list held in state is never changed in place. i must be a valid index
 * into fields or the assignment throws. Any mode other than RGB or CMYK is stored as the HS field
 * set.
 */
private fun colorInputDialogFieldChanged(fields: List<String>, i: Int, mode: MutableState<String>, rgb: MutableState<List<String>>, cm: MutableState<List<String>>, hs: MutableState<List<String>>, value: String) {
    val next = fields.toMutableList()
    next[i] = value
    when (colorInputDialogMode(mode)) {
        "RGB" -> setColorInputDialogRgb(rgb, next)
        "CMYK" -> setColorInputDialogCmyk(cm, next)
        else -> setColorInputDialogHs(hs, next)
    }
}

@Composable
private fun colorInputDialogFieldLabel(labels: List<String>, index: Int) {
    Text(labels[index])
}

@Composable
private fun colorInputDialogApplyButton(result: Rgb?, onApply: (Rgb) -> Unit) {
    // Disabled while no color parses, so tapping can only apply a non-null result.
    TextButton(
        onClick = { colorInputDialogApply(result, onApply) },
        enabled = result != null,
    ) {}
}

/**
 * A null result is ignored rather than passed on.
 */
private fun colorInputDialogApply(result: Rgb?, onApply: (Rgb) -> Unit) {
    result?.let(onApply)
}

@Composable
private fun colorInputDialogCloseButton(onClose: () -> Unit) {
    TextButton(onClick = onClose) {}
}

@Composable
fun NearbyMatches(selected: Rgb, onSelect: (Rgb) -> Unit, compact: Boolean = false) {
    val c = LocalContext.current
    val matcher = remember { mutableStateOf<MunsellColorMatcher?>(null) }
    val matches = remember { mutableStateOf<List<ColorMatch>>(emptyList()) }
    val detail = remember { mutableStateOf<ColorMatch?>(null) }
    // Keyed on Unit, so the matcher is built once per composition and off the main thread. Until
    // it arrives, the matcher state stays null.
    LaunchedEffect(Unit) { setNearbyMatcher(matcher, withContext(Dispatchers.IO) { MunsellColorMatcher(c) }) }

    val currentMatcher = nearbyMatcherValue(matcher)
    // The matcher is a key so the search reruns once loading finishes. Before that, the search
    // yields an empty list.
    LaunchedEffect(selected, currentMatcher) {
        // Short pause so rapid selection changes restart the effect before the search runs
        delay(90)
        // If the matcher is still null, the list is cleared to empty instead of keeping stale
        // matches.
        setNearbyMatches(matches, withContext(Dispatchers.Default) { nearbyMatcherValue(matcher)?.nearest(selected) ?: emptyList() })
    }

    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // The constraints scope is passed along so the content can lay out against the available
        // width.
        nearbyMatchesContent(matches, detail, compact, this)
    }

    val match = nearbyDetailValue(detail)
    if (match != null) {
        // A stable non-null copy for the dialog lambdas, which run after this composition.
        val m = match
        AlertDialog(
            onDismissRequest = { clearNearbyDetail(detail) },
            confirmButton = { nearbyMatchConfirm(onSelect, m, detail) },
            dismissButton = { nearbyMatchDismiss(c, m, detail) },
            title = { nearbyMatchTitle(m) },
            text = { nearbyMatchText(selected, m) },
        )
    }
}

private fun nearbyMatcherValue(matcher: MutableState<MunsellColorMatcher?>): MunsellColorMatcher? = matcher.value

private fun setNearbyMatcher(matcher: MutableState<MunsellColorMatcher?>, matcherValue: MunsellColorMatcher) { matcher.value = matcherValue }

private fun nearbyMatchesValue(matches: MutableState<List<ColorMatch>>): List<ColorMatch> = matches.value

private fun setNearbyMatches(matches: MutableState<List<ColorMatch>>, matchList: List<ColorMatch>) { matches.value = matchList }

private fun nearbyDetailValue(detail: MutableState<ColorMatch?>): ColorMatch? = detail.value

private fun setNearbyDetail(detail: MutableState<ColorMatch?>, match: ColorMatch?) { detail.value = match }

// Lab of the match is relative to illuminant C; adapt it to D65 before converting to RGB
private fun nearbyPreview(m: ColorMatch): Rgb =
    ColorEngine.fromXyz(ColorEngine.adapt(ColorEngine.fromLab(m.lab, ColorEngine.C), ColorEngine.C, ColorEngine.D65))
