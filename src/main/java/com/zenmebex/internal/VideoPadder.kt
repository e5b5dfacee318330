package com.zenmebex.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import java.io.File
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object VideoPadder {

    // Fits the video into the size of the background image; the space it leaves becomes black bars.
    // Transformer runs on the main thread, which has a Looper.
    @SuppressLint("UnsafeOptInUsageError")
    suspend fun pad(context: Context, source: File, background: Uri): File = withContext(Dispatchers.Main) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(background.path, bounds)
        val output = MediaStorage.initFile(context, UUID.randomUUID().toString() + "." + source.extension)
        val item = EditedMediaItem.Builder(MediaItem.fromUri(Uri.fromFile(source)))
            .setEffects(
                Effects(
                    emptyList(),
                    listOf(
                        Presentation.createForWidthAndHeight(
                            bounds.outWidth,
                            bounds.outHeight,
                            Presentation.LAYOUT_SCALE_TO_FIT,
                        ),
                    ),
                ),
            )
            .build()
        suspendCoroutine<File> { continuation ->
            Transformer.Builder(context)
                .setMuxerFactory(MuxerFactory(output))
                .addListener(object : Transformer.Listener {
                    override fun onCompleted(composition: Composition, result: ExportResult) {
                        continuation.resume(output)
                    }

                    override fun onError(composition: Composition, result: ExportResult, exception: ExportException) {
                        output.delete()
                        continuation.resumeWithException(exception)
                    }
                })
                .build()
                .start(item, output.absolutePath)
        }
    }
}
