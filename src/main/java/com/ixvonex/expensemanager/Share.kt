/*
 * Writes text or bytes to a cache file and shares a content URI for it. Plain text is sent with no
 * file, and text can be drawn as a QR bitmap.
 */
package com.ixvonex.expensemanager

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.content.FileProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File

/** Hands files and text to other apps through the system share sheet. */
object Share {
    /**
     * getUriForFile throws unless a FileProvider with this authority covers the file's folder.
     */
    private const val AUTHORITY = "com.ixvonex.expensemanager.files"

    fun text(activity: Activity, fileName: String, content: String, mime: String) =
        bytes(activity, fileName, content.toByteArray(Charsets.UTF_8), mime)

    // The file goes into the cache folder that res/xml/share_paths names.
    fun bytes(activity: Activity, fileName: String, bytes: ByteArray, mime: String) {
        // mkdirs is harmless when the folder exists, and writeBytes overwrites any earlier file
        // with the same name.
        val file = File(File(activity.cacheDir, "shared").apply { mkdirs() }, fileName)
        file.writeBytes(bytes)
        val uri = FileProvider.getUriForFile(activity, AUTHORITY, file)
        val send = Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(send, fileName))
    }

    fun message(activity: Activity, title: String, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(send, title))
    }

    fun qr(text: String): Bitmap {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512)
        // Pixels are row-major: at width 512, index 1030 reads x 6, y 2.
        val px = IntArray(m.width * m.height) { if (m.get(it % m.width, it / m.width)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(px, m.width, m.height, Bitmap.Config.ARGB_8888)
    }
}
