/*
 * Converts the query color through ColorEngine into Lab under the entries' white, scores each
 * entry with delta2000, and returns the closest ones.
 */
package com.daldevel.colorreference.preview

class LicensedLabMatcher(
    private val entries: List<Pair<String, Vec3>>,
    private val white: Vec3,
    private val source: String,
) : StandardColorMatcher {
    override val connected = true
    override fun findClosest(color: Rgb, limit: Int): List<ColorMatch> {
        val target = ColorEngine.lab(ColorEngine.adapt(ColorEngine.xyz(color), ColorEngine.D65, white), white)
        // A negative limit is raised to zero, which returns an empty list.
        return entries.map { ColorMatch(it.first, it.second, ColorEngine.delta2000(target, it.second), source) }
            .sortedBy { it.deltaE }
            .take(limit.coerceAtLeast(0))
    }
}
