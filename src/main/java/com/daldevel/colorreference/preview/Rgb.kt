/*
 * Holds a color as three doubles in 0..1 and converts it to and from hex text and packed ARGB
 * integers. Parse accepts 3- or 6-digit hex with an optional '#' and returns null otherwise, and
 * fromInt ignores the alpha byte.
 */
package com.daldevel.colorreference.preview

import java.util.Locale

import kotlin.math.roundToInt

data class Rgb(val r: Double, val g: Double, val b: Double) {
    fun hex(): String {
        // Components outside 0..1 are clamped, so 1.2 gives FF and -0.1 gives 00.
        val values = arrayOf(r, g, b).map { (it.coerceIn(0.0, 1.0) * 255).roundToInt() }
        return String.format(Locale.ROOT, "#%02X%02X%02X", *values.toTypedArray())
    }
    fun argb(): Int {
        val rr = (r.coerceIn(0.0, 1.0) * 255).roundToInt().toLong()
        val gg = (g.coerceIn(0.0, 1.0) * 255).roundToInt().toLong()
        val bb = (b.coerceIn(0.0, 1.0) * 255).roundToInt().toLong()
        // Alpha is always opaque FF, so (1, 0, 0) becomes 0xFFFF0000.
        return (0xFF000000L or (rr shl 16) or (gg shl 8) or bb).toInt()
    }

    companion object {
        fun parse(text: String): Rgb? {
            val clean = text.trim().removePrefix("#")
            if (!clean.matches(Regex("[0-9a-fA-F]{6}|[0-9a-fA-F]{3}"))) return null
            // Short form "abc" expands to "aabbcc"
            val full = if (clean.length == 3) clean.map { "$it$it" }.joinToString("") else clean
            val value = full.toLong(16).toInt()
            return fromInt(value)
        }

        fun fromInt(c: Int) = Rgb(
            ((c shr 16) and 0xFF) / 255.0,
            ((c shr 8) and 0xFF) / 255.0,
            (c and 0xFF) / 255.0,
        )
    }
}
