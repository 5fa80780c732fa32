/*
 * Parses the URI string held in the state and decodes the photo it points to.
 */
package com.daldevel.colorreference.preview

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

internal suspend fun decodeSelectedPhoto(context: Context, photoUri: MutableState<String>) =
    decodePhoto(context, Uri.parse(photoUri.value))
