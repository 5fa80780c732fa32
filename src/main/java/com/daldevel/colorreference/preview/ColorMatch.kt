package com.daldevel.colorreference.preview

/** One entry of a standard colour table near a sample: its code, its CIELAB, the CIEDE2000 distance and the table's source. */
data class ColorMatch(val code: String, val lab: Vec3, val deltaE: Double, val source: String)
