/*
 * Holds the studio's HSV color, harmony and tab; color and palette are recomputed from these on
 * every read.
 */
package com.daldevel.colorreference.preview

data class StudioState(val hue: Double = 161.0, val saturation: Double = 0.57, val value: Double = 0.72, val harmony: Harmony = Harmony.ANALOGOUS, val tab: Int = 1) { val color get() = ColorEngine.fromHsv(hue, saturation, value); val palette get() = ColorEngine.palette(hue, saturation, value, harmony) }
