package com.daldevel.colorreference.preview

/**
 * PANTONE has no dataset here: it is never connected and its lookup returns nothing.
 */
class PantoneColorMatcher : StandardColorMatcher {
    /**
     * Fixed at false, so findClosest returns an empty list for any colour or limit.
     */
    override val connected: Boolean = false
    override fun findClosest(color: Rgb, limit: Int): List<ColorMatch> = emptyList()
}
