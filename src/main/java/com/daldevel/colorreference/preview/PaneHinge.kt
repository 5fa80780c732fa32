package com.daldevel.colorreference.preview

import androidx.compose.ui.unit.Dp

/**
 * Where the main/detail seam sits inside the window that holds it.
 */
data class PaneHinge(val vertical: Boolean, val start: Dp, val end: Dp)
