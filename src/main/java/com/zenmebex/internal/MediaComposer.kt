package com.zenmebex.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import java.io.File
import java.util.UUID

// Holds the best-shot photo that is put around a video clip, and the outcome of that export.
internal class MediaComposer(private val photo: Bitmap) {

    var exportResult: Boolean? = null
        private set

    // The photo centred on a black image of the given size, saved in the media folder.
    fun createImageUri(context: Context, width: Int, height: Int): Uri {
        val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        canvas.drawColor(Color.BLACK)
        val scale = minOf(width.toFloat() / photo.width, height.toFloat() / photo.height)
        val scaled = Bitmap.createScaledBitmap(photo, (photo.width * scale).toInt(), (photo.height * scale).toInt(), true)
        canvas.drawBitmap(scaled, (width - scaled.width) / 2f, (height - scaled.height) / 2f, null)
        val file = MediaStorage.saveBitmap(context, image, UUID.randomUUID().toString() + ".jpg")
        return Uri.fromFile(file)
    }

    fun setExportResult(success: Boolean) {
        exportResult = success
    }

    // The exported video takes the place of the input file.
    fun replaceWithExport(input: File, export: File) {
        export.copyTo(input, overwrite = true)
    }
}
