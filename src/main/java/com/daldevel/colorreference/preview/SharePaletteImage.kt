/*
 * Renders the current palette into a PNG, one 240×320 band per colour, and opens the system
 * chooser to send it. The drawing and the file write run on the IO dispatcher, while the content
 * URI and the chooser are made back on the caller's context. The same file name is used every
 * time, so each share overwrites the previous image.
 */
package com.daldevel.colorreference.preview

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Draws the palette as equal vertical bands in a PNG under the cache's shared folder and offers it
 * to other apps through the FileProvider (R.xml.file_paths).
 */
suspend fun sharePaletteImage(c: Context, s: StudioState) {
    val colors = s.palette
    val file = withContext(Dispatchers.IO) {
        val bitmap = Bitmap.createBitmap(colors.size * 240, 320, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        colors.forEachIndexed { i, rgb -> paint.color = rgb.argb(); canvas.drawRect(i * 240f, 0f, (i + 1) * 240f, 320f, paint) }
        File(c.cacheDir, "shared").apply { mkdirs() }.resolve("palette.png").also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }
    val uri = FileProvider.getUriForFile(c, "${c.packageName}.fileprovider", file)
    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI although the file
    // itself is private to this app.
    val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    c.startActivity(Intent.createChooser(send, c.getString(R.string.share)))
}
