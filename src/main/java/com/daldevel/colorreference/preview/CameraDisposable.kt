/*
 * Builds the cleanup for a camera preview effect: on dispose it sets the shared flag, then unbinds
 * the preview from the provider if one has been stored.
 */
package com.daldevel.colorreference.preview

import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import kotlin.jvm.internal.Ref

fun CameraDisposable(
    disposed: Ref.BooleanRef,
    provider: Ref.ObjectRef<ProcessCameraProvider?>,
    preview: Preview
): DisposableEffectResult {
    return object : DisposableEffectResult {
        override fun dispose() {
            // The flag is set before unbinding, so code that reads it afterwards sees the effect
            // as gone.
            disposed.element = true
            provider.element?.unbind(preview)
        }
    }
}
