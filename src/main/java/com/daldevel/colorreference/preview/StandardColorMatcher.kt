/*
 * Contract for finding the standard colors nearest an Rgb, three by default.
 */
package com.daldevel.colorreference.preview

interface StandardColorMatcher { val connected: Boolean; fun findClosest(color: Rgb, limit: Int = 3): List<ColorMatch>; }
