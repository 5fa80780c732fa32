/*
 * Returns the closest matches for a color, or an empty list while the matcher state is still null.
 */
package com.daldevel.colorreference.preview

import androidx.compose.runtime.MutableState

suspend fun matchesFor(color: Rgb, matcherState: MutableState<MunsellColorMatcher?>): List<ColorMatch> =
    matcherState.value?.findClosest(color).orEmpty()
