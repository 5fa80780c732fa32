/*
 * Saves the sampled hex colors as one comma-joined palette entry, then shows the given message.
 */
package com.daldevel.colorreference.preview

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

suspend fun saveSampleAndNotify(db: StudioDao, snack: SnackbarHostState, savedMessage: String, sampleHex: MutableState<List<String>>) {
    db.save(PaletteEntity(colors = sampleHex.value.joinToString(",")))
    // showSnackbar suspends until the snackbar is dismissed, so this function returns only then.
    snack.showSnackbar(savedMessage)
}
