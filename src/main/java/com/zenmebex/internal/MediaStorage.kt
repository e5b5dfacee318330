package com.zenmebex.internal

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

// The captured and prepared media files of the SDK live in one folder of the app's files dir.
internal object MediaStorage {

    private const val FOLDER = "media"

    private fun folder(context: Context): File = File(context.filesDir, FOLDER).apply { mkdirs() }

    // A file of the given name in the media folder; an older file of that name is removed.
    @JvmStatic
    fun initFile(context: Context, name: String): File {
        val file = File(folder(context), name)
        if (file.exists()) {
            file.delete()
        }
        return file
    }

    // Writes the bitmap as a JPEG into a new file of the media folder.
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap, name: String): File {
        val file = initFile(context, name)
        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        return file
    }

    // Deletes every file of the media folder: the captured action videos and what was made from them.
    @JvmStatic
    fun clear(context: Context) {
        folder(context).listFiles()?.forEach { it.deleteRecursively() }
    }
}

internal typealias FileUtils = MediaStorage

internal typealias FileStorage = MediaStorage
