/*
 * Holds a hex color string with the time it was used, in epoch milliseconds.
 */
package com.daldevel.colorreference.preview

data class RecentColor(
    val hex: String,
    val usedAt: Long = System.currentTimeMillis()
)
