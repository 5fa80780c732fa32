package com.daldevel.colorreference.preview

import java.io.Reader

/**
 * Munsell lookup over a table of named colours. Reports itself connected only when the table has
 * entries, and otherwise finds nothing.
 */
class MunsellColorMatcher(
    private val entries: List<Pair<String, Vec3>> = emptyList(),
) : StandardColorMatcher {

    override val connected: Boolean get() = entries.isNotEmpty()

    /**
     * An empty table returns an empty list without building the Lab matcher.
     */
    override fun findClosest(color: Rgb, limit: Int): List<ColorMatch> =
        if (!connected) emptyList()
        else LicensedLabMatcher(entries, ColorEngine.C, "munsell.js / Munsell Renotation derived lattice · MPL-2.0").findClosest(color, limit)

    companion object {
        /**
         * Reads `name,x,y,z` lines, skipping blank lines and lines starting with `#`.
         */
        fun load(reader: Reader): MunsellColorMatcher {
            // toList must run inside useLines, because the sequence can only be read before the
            // reader is closed.
            val entries = reader.buffered().useLines { lines ->
                lines.filter { it.isNotBlank() && !it.startsWith("#") }.map { line ->
                    val (name, x, y, z) = line.split(',')
                    // A non-numeric coordinate throws NumberFormatException and aborts the whole
                    // load.
                    name to Vec3(x.toDouble(), y.toDouble(), z.toDouble())
                }.toList()
            }
            return MunsellColorMatcher(entries)
        }
    }
}
