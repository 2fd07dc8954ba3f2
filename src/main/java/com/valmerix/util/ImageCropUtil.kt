/*
 * Any failure before the crop ends in onError and returns: an exception while opening or reading
 * the stream, or a null decode. After that, the square is written to the cache directory at
 * quality 90, in a file named by the current time.
 */
package com.valmerix.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.util.ArrayList

/** Crops a picked image to its centred square and hands the JPEG file to a CropListener. */
object ImageCropUtil {

    interface CropListener {
        fun onFileSelected(fileList: ArrayList<File>?)
        fun onError(error: String?)
    }

    @JvmStatic
    fun crop(context: Context, uri: Uri, listener: CropListener) {
        val bitmap = try {
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            return listener.onError(e.message)
        } ?: return listener.onError("cannot read an image from $uri")
        val side = minOf(bitmap.width, bitmap.height)
        // Example: a 400x300 image gives side 300 and offsets 50 and 0, keeping columns 50 to 349.
        val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        val file = File(context.cacheDir, "crop_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        listener.onFileSelected(arrayListOf(file))
    }
}
