/*
 * Builds a Munsell matcher by reading the bundled CSV asset as UTF-8 text.
 */
package com.daldevel.colorreference.preview

import android.content.Context

suspend fun loadMunsellMatcher(context: Context): MunsellColorMatcher {
    return MunsellColorMatcher.load(context.assets.open("munsell-index.csv").reader(Charsets.UTF_8))
}
