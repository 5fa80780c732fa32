/*
 * Converts Rgb to CMYK fractions and turns text fields in RGB, HSV or CMYK form into an Rgb,
 * returning null on any invalid input.
 */
package com.daldevel.colorreference.preview

object ColorInputs {
    fun cmyk(c: Rgb): List<Double> {
        // Black is special-cased because 1 - k would be 0.
        val k = 1 - maxOf(c.r, c.g, c.b)
        return if (k >= 1) listOf(0.0, 0.0, 0.0, 1.0) else listOf(
            (1 - c.r - k) / (1 - k), (1 - c.g - k) / (1 - k), (1 - c.b - k) / (1 - k), k,
        )
    }

    fun parse(mode: String, fields: List<String>): Rgb? {
        val count = if (mode == "CMYK") 4 else 3
        if (fields.size != count) return null
        val values = fields.mapIndexed { i, s ->
            val max = when { mode == "RGB" -> 255.0; mode == "HSV" && i == 0 -> 360.0; else -> 100.0 }
            // Accepts a decimal comma. Limits are 255 for RGB, 360 for HSV hue and 100 for the
            // rest, and the return inside mapIndexed exits parse with null.
            s.replace(',', '.').toDoubleOrNull()?.takeIf { it.isFinite() && it in 0.0..max } ?: return null
        }
        return when (mode) {
            "RGB" -> Rgb(values[0] / 255, values[1] / 255, values[2] / 255)
            "HSV" -> ColorEngine.fromHsv(values[0], values[1] / 100, values[2] / 100)
            "CMYK" -> Rgb(
                (1 - values[0] / 100) * (1 - values[3] / 100),
                (1 - values[1] / 100) * (1 - values[3] / 100),
                (1 - values[2] / 100) * (1 - values[3] / 100),
            )
            else -> null
        }
    }
}
