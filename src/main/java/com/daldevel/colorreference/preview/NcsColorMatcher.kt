package com.daldevel.colorreference.preview

/**
 * NCS has no dataset here: it is never connected and its lookup returns nothing.
 */
class NcsColorMatcher : StandardColorMatcher {
    /**
     * Fixed at false, so callers can skip this matcher without calling findClosest.
     */
    override val connected: Boolean = false
    override fun findClosest(color: Rgb, limit: Int): List<ColorMatch> = emptyList()
}
