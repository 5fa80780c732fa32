package com.daldevel.colorreference.preview

/** Three components of a colour space: RGB-derived HSV/HSL, XYZ, CIELAB or OKLab, or a white point. */
data class Vec3(val x: Double, val y: Double, val z: Double)
