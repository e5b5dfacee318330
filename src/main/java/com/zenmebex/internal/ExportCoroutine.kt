/*
 * Builds a short video from a still image and the start of a recorded clip with Media3
 * Transformer, and turns the callback-based export into a suspending call. export lays out image,
 * clipped video and image at one frame size and starts the Transformer. ExportListener reports the
 * outcome to the MediaComposer, then resumes the suspended coroutine with the output file or the
 * error. MuxerFactory ties every muxer to that one output file, whose name suffix comes from the
 * companion's helpers, which run each character through methods looked up in MethodCache.
 */
package com.zenmebex.internal

import android.content.Context
import android.net.Uri
import android.util.Size
import android.view.ViewConfiguration
import androidx.media3.common.MediaItem
import androidx.media3.effect.Presentation
import androidx.media3.muxer.Muxer
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultMuxer
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import com.google.common.collect.ImmutableList
import java.io.File
import java.lang.reflect.Method
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max

@Suppress("UnstableApiUsage")
internal class ExportCoroutine {

    suspend fun export(
        payload: MediaFile,
        appContext: Context,
        bestFrameSize: Size,
        photo: MediaComposer
    ): MediaFile {
        // Nothing in this block resumes the coroutine; it stays suspended until ExportListener
        // resumes it, and each listener callback resumes at most once, since a second resume on
        // this continuation would throw.
        return suspendCoroutine { continuation ->
            val file = File(payload.filePath)

            // A random UUID plus the suffix from decode keeps the output file names of repeated
            // exports apart.
            val fileName = "${UUID.randomUUID()}${decode("", 30671)}"
            val outputFile = FileStorage.initFile(appContext, fileName)
            outputFile.deleteOnExit()

            // Output width is the longer side plus 16; for a 1080x1920 frame this is 1936, while
            // the height stays 1920.
            val maxDimension = max(bestFrameSize.width, bestFrameSize.height) + 16

            val imageUri =
                photo.createImageUri(appContext, maxDimension, bestFrameSize.height)

            // 1,200,000 µs is 1.2 s: the image item gets 1200 ms after dividing by 1000, and the
            // edited item the same length in microseconds.
            val durationUs = 1_200_000L
            val selfieItem = MediaItem.Builder()
                .setUri(imageUri)
                .setImageDurationMs(durationUs / 1000L)
                .build()
            val selfieEditedItem = EditedMediaItem.Builder(selfieItem).setDurationUs(durationUs)
                .setFrameRate(FRAME_RATE)
                .build()

            val videoUri = Uri.fromFile(file)
            // Only the first 800 ms of the recorded file are kept.
            val videoItem = MediaItem.Builder()
                .setUri(videoUri)
                .setClippingConfiguration(
                    MediaItem.ClippingConfiguration.Builder().setEndPositionMs(800)
                        .setStartPositionMs(0).build()
                )
                .build()
            // The video is scaled to the same width and height passed to createImageUri, so the
            // clip is presented at the size requested for the image.
            val videoEditedItem = EditedMediaItem.Builder(videoItem)
                .setFrameRate(FRAME_RATE)
                .setEffects(
                    Effects(
                        emptyList(), listOf(
                            Presentation.createForWidthAndHeight(maxDimension, bestFrameSize.height, 0)
                        )
                    )
                )
                .build()

            // Image, then the clipped video, then the image again
            val videoSequence = EditedMediaItemSequence.Builder(selfieEditedItem, videoEditedItem, selfieEditedItem).build()
            // The 1.2 s image shown twice around the 0.8 s clip makes a sequence of about 3.2 s.
            val composition = Composition.Builder(videoSequence).build()

            val listener = ExportListener(photo, file, outputFile, continuation)

            // The listener is attached before start, so the result of this export reaches the
            // continuation.
            val transformer = Transformer.Builder(appContext)
                .setMuxerFactory(MuxerFactory(outputFile))
                .addListener(listener)
                .build()

            transformer.start(composition, outputFile.absolutePath)
        }
    }

    private class MuxerFactory(
        private val outputFile: File
    ) : Muxer.Factory {

        /**
         * The path argument is ignored; every muxer writes to outputFile, the same file passed to
         * start.
         */
        override fun create(path: String): Muxer {
            return DefaultMuxer.Factory().create(outputFile.absolutePath)
        }

        /**
         * Support checks go to a fresh DefaultMuxer factory, matching the kind of muxer create
         * returns.
         */
        override fun getSupportedSampleMimeTypes(trackType: Int): ImmutableList<String> {
            return DefaultMuxer.Factory().getSupportedSampleMimeTypes(trackType)
        }
    }

    private class ExportListener(
        private val photo: MediaComposer,
        private val inputFile: File,
        private val outputFile: File,
        private val continuation: Continuation<MediaFile>
    ) : Transformer.Listener {
        override fun onCompleted(
            composition: Composition,
            exportResult: ExportResult
        ) {
            super.onCompleted(composition, exportResult)
            // The flag is set before the file swap, so it is already true even if
            // replaceWithExport then throws.
            photo.setExportResult(true)

            // A failure while replacing the input or reading the output back reaches the caller as
            // the export's exception instead of escaping the callback.
            try {
                photo.replaceWithExport(inputFile, outputFile)
                continuation.resume(
                    MediaFile.fromFile(outputFile)
                )
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
            }
        }

        override fun onError(
            composition: Composition,
            exportResult: ExportResult,
            exportException: ExportException
        ) {
            super.onError(composition, exportResult, exportException)
            // Failure is recorded first, then the suspended export fails with the Transformer's
            // own exception.
            photo.setExportResult(false)
            continuation.resumeWithException(exportException)
        }
    }

    companion object {
        private const val FRAME_RATE = 30
        /**
         * Both constants are used only xored together, as one mask applied to every value in
         * decode.
         */
        private const val DECODE_SEED = 5548580923394295474L
        private val DECODE_MASK = 0x9d5ceff070c11a6cUL.toLong()
        private val NAME_BYTES: ByteArray? = byteArrayOf()

        // Decodes an obfuscated string constant through reflectively loaded helpers
        private fun decode(encoded: String, key: Int): String {
            // Two passes: the first maps each char code through transform and applies the mask,
            // the second keeps the low 16 bits of each Long as a char and interns the result. Both
            // loops step only through advance, which gets the shared state.
            val chars = encoded.toCharArray()
            val state = DecodeState()
            state.key = key
            val values = LongArray(chars.size)
            state.index = 0
            while (state.index < chars.size) {
                // The slot is captured before transform and advance run, since both receive the
                // state that holds the index.
                val position = state.index
                val value = transform(chars[state.index].code, state)
                values[position] = value xor (DECODE_SEED xor DECODE_MASK)
                advance(state)
            }
            val result = CharArray(chars.size)
            state.index = 0
            while (state.index < chars.size) {
                result[state.index] = values[state.index].toInt().toChar()
                advance(state)
            }
            return String(result).intern()
        }

        private fun transform(code: Int, state: DecodeState): Long {
            try {
                // The Method is looked up by a fixed id and loaded only on a miss, with an (int,
                // Object, Object) signature, then invoked statically with a null receiver.
                var method = MethodCache.find(112962522)
                if (method == null) {
                    method = MethodCache.load(
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 620,
                        36,
                        46770.toChar(),
                        -327483424,
                        false,
                        "",
                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java)
                    )
                }
                return (method as Method).invoke(null, code, state, state) as Long
            } catch (e: Throwable) {
                // Reflection wraps errors thrown by the invoked method; rethrowing the cause
                // surfaces the original, and a Throwable without a cause is rethrown unchanged.
                throw e.cause ?: e
            }
        }

        private fun advance(state: DecodeState) {
            try {
                // Same lookup-then-load pattern as transform, with an (Object, Object) signature;
                // the state object fills both parameters.
                var method = MethodCache.find(-1628893784)
                if (method == null) {
                    method = MethodCache.load(
                        4164,
                        40,
                        36013.toChar(),
                        1948801426,
                        false,
                        decodeName(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun decodeName(first: Int, second: Short, third: Byte): String {
            val bytes = NAME_BYTES
            // The output has 1 - first * 4 bytes; the first byte comes from second, and offset,
            // set from third, picks where reading of NAME_BYTES starts.
            var offset = 4 - third * 3
            var value = 121 - second * 2
            val length = 1 - first * 4
            val out = ByteArray(length)
            var index = 0
            // With no table, value becomes length minus offset and offset moves one ahead.
            if (bytes == null) {
                value = length + -offset
                offset++
            }
            while (true) {
                out[index] = value.toByte()
                index++
                if (index == length) {
                    // Each byte becomes one char with a zero high byte
                    return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                }
                // Each byte after the first subtracts the next table entry from the previous
                // value.
                value += -bytes!![offset]
                offset++
            }
        }
    }
}
