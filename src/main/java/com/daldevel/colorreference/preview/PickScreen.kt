/*
 * Shows a picture to pick colours from, either a photo chosen through the system picker or a frame
 * frozen from a live camera preview, and turns taps and drags on it into colours. PickScreen owns
 * the shared state. A saved URI string triggers decoding, a camera flag swaps the picture for
 * CameraPane, and the last picked pixel is written by PickImage's handlers and read by its ring.
 * Each new picture resets that pixel to (-1, -1), which hides the ring. Kept samples are hex
 * strings that survive recreation; they are parsed back for display and saved together as one
 * palette.
 */
package com.daldevel.colorreference.preview

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Decodes the picked image off the main thread; null when it cannot be read. */
suspend fun decodePhoto(context: Context, uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
    // openInputStream can return null and decodeStream returns null for data it cannot read.
    // runCatching also turns a thrown exception, such as a revoked or missing URI, into null.
    runCatching { context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }.getOrNull()
}

/**
 * The Pick tab: a photo from the system picker, or a frozen camera frame, is shown fitted; a tap
 * or a drag on it picks that pixel's colour. Picked colours can be kept as samples and saved as
 * one palette.
 */
@Composable
fun PickScreen(s: StudioState, onColor: (Rgb) -> Unit, db: StudioDao, format: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    val saved = stringResource(R.string.saved)
    // The URI is held as a string so rememberSaveable can store it, and nothing is decoded while
    // the string is empty.
    val photoUri = rememberSaveable { mutableStateOf("") }
    // Samples are held as hex strings so the list survives recreation. Swatches gets them back
    // through Rgb.parse, and any that fail to parse are dropped.
    val samples = rememberSaveable { mutableStateOf(listOf<String>()) }
    var camera by rememberSaveable { mutableStateOf(false) }
    var denied by rememberSaveable { mutableStateOf(false) }
    // The bitmap is only remembered, not saved. After recreation the effect keyed on the saved URI
    // decodes the photo again, but a frozen camera frame is not restored.
    var picture by remember { mutableStateOf<Bitmap?>(null) }
    // (-1, -1) marks that no pixel has been picked, and the ring is drawn only when x is zero or
    // more.
    val last = remember { mutableStateOf(Offset(-1f, -1f)) }
    // Widths under 360 dp use the short button labels.
    val short = LocalConfiguration.current.screenWidthDp < 360
    // A null URI means the picker was dismissed, which leaves the picture and the camera mode as
    // they were. A real URI also closes the camera.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) { photoUri.value = uri.toString(); camera = false }
    }
    // A refusal sets denied, which the when below shows ahead of both the camera and the picture.
    // A grant opens the camera and clears the message.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        denied = !granted; camera = granted
    }
    // Keyed on the URI string, so this reruns when a different photo is chosen and on the first
    // composition after recreation. The ring is reset because the old pixel position belongs to
    // the previous image.
    LaunchedEffect(photoUri.value) {
        if (photoUri.value.isNotEmpty()) { picture = decodeSelectedPhoto(context, photoUri); last.value = Offset(-1f, -1f) }
    }
    AdaptivePage(primary = {
        Text(stringResource(R.string.pick_target), style = MaterialTheme.typography.headlineLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button({ picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }) {
                Text(stringResource(if (short) R.string.photo_short else R.string.photo))
            }
            OutlinedButton({
                // When the permission is already held the camera opens at once without the request
                // dialog; otherwise the request's result callback decides.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) { denied = false; camera = true }
                else permission.launch(Manifest.permission.CAMERA)
            }) { Text(stringResource(if (short) R.string.camera_short else R.string.camera)) }
        }
        val shown = picture
        when {
            // The order of the branches matters: the denial message wins over the camera, and the
            // camera pane hides any picture until a frame is frozen.
            denied -> Text(stringResource(R.string.camera_denied))
            // Freezing stores the preview frame as the picture, clears the last pick and closes
            // the camera, so the when falls through to PickImage on the next composition.
            camera -> CameraPane { frame -> picture = frame; last.value = Offset(-1f, -1f); camera = false }
            shown != null -> PickImage(shown, onColor, last)
        }
        Text(stringResource(R.string.pick_hint), style = MaterialTheme.typography.bodySmall)
    }, secondary = {
        Panel {
            ColorDetail(s.color, format)
            // Each press appends the current colour's hex, and duplicates are kept.
            Button({ samples.value = samples.value + s.color.hex() }) { Text(stringResource(R.string.add_sample)) }
        }
        Panel {
            SectionTitle(stringResource(R.string.samples))
            Swatches(samples.value.mapNotNull(Rgb::parse), onColor)
            // Disabled while no sample is kept, so an empty palette is never saved from here.
            Button({ scope.launch { saveSampleAndNotify(db, snack, saved, samples) } }, enabled = samples.value.isNotEmpty()) {
                Text(stringResource(R.string.save_samples))
            }
        }
        SnackbarHost(snack)
    })
}

/** The picture fitted into its box; tap and drag pick a pixel, and a ring marks the last one. */
@Composable
private fun PickImage(bitmap: Bitmap, onColor: (Rgb) -> Unit, last: MutableState<Offset>) {
    // Converted once per bitmap rather than on each recomposition.
    val image = remember(bitmap) { bitmap.asImageBitmap() }
    // Both pointer handlers are keyed on the bitmap, so a new picture restarts them with the new
    // pixels. Both also receive last, which the ring below reads.
    Box(Modifier.fillMaxWidth().height(320.dp).pointerInput(bitmap, PickTapHandler(bitmap, onColor, last)).pointerInput(bitmap, PickDragHandler(bitmap, onColor, last))) {
        Image(image, stringResource(R.string.pick_hint), Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        Canvas(Modifier.matchParentSize()) {
            val p = last.value
            if (p.x >= 0f) {
                // ContentScale.Fit uses the smaller of the two ratios, so the ring is mapped with
                // the same scale and centring offset as the image. For example, a 1000×500 bitmap
                // in a 400×320 box gives scale 0.4 and an image 400×200 with a 60 px top margin.
                val scale = minOf(size.width / bitmap.width, size.height / bitmap.height)
                // Adding .5 puts the ring on the centre of the pixel. With the numbers above,
                // pixel (10, 20) gives x = 0 + 10.5 × 0.4 = 4.2 and y = 60 + 20.5 × 0.4 = 68.2.
                val at = Offset((size.width - bitmap.width * scale) / 2f + (p.x + .5f) * scale, (size.height - bitmap.height * scale) / 2f + (p.y + .5f) * scale)
                // A wider black stroke under a narrower white one keeps the ring visible on both
                // light and dark pixels.
                drawCircle(Color.Black, 11.dp.toPx(), at, style = Stroke(4.dp.toPx()))
                drawCircle(Color.White, 11.dp.toPx(), at, style = Stroke(2.dp.toPx()))
            }
        }
    }
}

/**
 * A CameraX Preview in a PreviewView, bound to this screen's lifecycle once the provider is up and
 * unbound through CameraDisposable when the pane leaves. Without a camera the binding fails and
 * the waiting text stays.
 */
@Composable
private fun CameraPane(onFreeze: (Bitmap) -> Unit) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // Remembered so the same view and its surface provider survive recomposition.
    val view = remember { PreviewView(context) }
    var ready by remember { mutableStateOf(false) }
    DisposableEffect(owner) {
        // These Refs are mutable holders shared by the listener and the disposable. The listener
        // skips binding once disposed is set.
        val disposed = Ref.BooleanRef()
        val provider = Ref.ObjectRef<ProcessCameraProvider?>()
        val preview = Preview.Builder().build().also { it.setSurfaceProvider(view.surfaceProvider) }
        // getInstance returns a future, and the listener runs on the main executor, so binding and
        // the ready change happen on the main thread.
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            // A bind failure is swallowed by runCatching; then provider stays null and ready stays
            // false.
            if (!disposed.element) runCatching {
                future.get().also { it.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview) }
            }.onSuccess { provider.element = it; ready = true }
        }, ContextCompat.getMainExecutor(context))
        // The effect must return a DisposableEffectResult, and this one is given the same refs so
        // it can see whether binding finished.
        CameraDisposable(disposed, provider, preview)
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        AndroidView({ view }, Modifier.fillMaxWidth().height(320.dp))
        if (!ready) Text(stringResource(R.string.camera_wait))
        // PreviewView.bitmap is null until a frame has been rendered, and then the press does
        // nothing.
        Button({ view.bitmap?.let(onFreeze) }, enabled = ready) { Text(stringResource(R.string.freeze_frame)) }
    }
}
