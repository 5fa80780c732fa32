package com.daldevel.colorreference.preview

/** Harmony modes, in the order of the mode menu's labels; StudioViewModel saves the ordinal. */
enum class Harmony { COMPLEMENTARY, SPLIT, ANALOGOUS, TRIADIC, TETRADIC, MONOCHROMATIC }
