/*
 * Shrinks a captured video before use: processIfNeeded checks size and duration, processVideo
 * chooses clipping and frame dropping, and transform runs a Media3 Transformer export. transform
 * suspends on the main thread until TransformListener resumes it with the renamed output or an
 * error. processVideo turns any failure back into the original payload. The private decode and
 * buildName rebuild cipher strings, such as the output name suffix, by calling helper methods
 * loaded reflectively through MethodLoader.
 */
package com.zenmebex.internal

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.media3.common.MediaItem
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.effect.FrameDropEffect
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.Transformer
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import java.io.File
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.UUID
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state beyond constant tables, so its methods can be called from any coroutine.
 */
internal object VideoClipProcessor {

    // Tables and keys of the string cipher used by decode()
    private const val CIPHER_MASK = 0x35516540a6074967L
    /**
     * The offset and length keys are xored with CIPHER_MASK before use as index and length
     * adjustments, but are passed raw to the reflective calls.
     */
    private const val OFFSET_KEY = 1569676609
    private const val LENGTH_KEY = -1509472000
    private const val SEED_KEY = 1124427718
    private val nameTable = byteArrayOf()
    private val byteTable: ByteArray? = byteArrayOf()
    private val shortTable: ShortArray? = null

    /**
     * Called by TransformListener with true on completion and false on error, so each export
     * writes one VIDEO_PROCESSING journal entry.
     */
    fun logSessionState(logged: Boolean) {
        OzLivenessSDK.logger.logJournal(
            LogEvent.Type.VIDEO_PROCESSING,
            LogEvent.Data(isSuccess = logged),
        )
    }

    suspend fun processIfNeeded(
        payload: MediaFile,
        durationMs: Long?,
    ): MediaFile {
        // A missing duration counts as zero, so only the size can trigger processing.
        val duration = durationMs ?: 0L
        // Over 5000 ms the clip is cut to its first five seconds. For example, an 8000 ms,
        // 4,000,000-byte video is clipped only.
        val isDurationToLong = duration > 5000L
        // Over 10,000,000 bytes the export drops frames to 15 per second. For example, a 3000 ms,
        // 12,000,000-byte video is transcoded only.
        val isSizeToLong = payload.fileSize() > 10_000_000L
        if (!isSizeToLong && !isDurationToLong) return payload

        // The size flag maps to transcode and the duration flag maps to clip, by position.
        return processVideo(payload, isSizeToLong, isDurationToLong)
    }

    /**
     * With both flags false, the video is still re-exported, with no clipping and no effects.
     */
    internal suspend fun processVideo(
        payload: MediaFile,
        transcode: Boolean = false,
        clip: Boolean = false,
    ): MediaFile {
        // Any failure falls back to the unprocessed payload
        return runCatching {
            // The end position is fixed at 5000 ms; UNSET keeps the whole media.
            val clipConfig = if (clip) MediaItem.ClippingConfiguration.Builder().setEndPositionMs(5000).build() else MediaItem.ClippingConfiguration.UNSET

            // Adds no audio processing; listOfNotNull leaves the video effect list empty unless
            // transcode is set.
            val effects = Effects(
                /* audioProcessors= */ ArrayList<AudioProcessor>(),
                /* videoEffects= */ listOfNotNull(
                    FrameDropEffect.createDefaultFrameDropEffect(15f).takeIf { transcode },
                ),
            )
            // Any exception, including an export error passed through the continuation, ends in
            // getOrDefault returning the input unchanged.
            transform(payload, clipConfig, effects)
        }.getOrDefault(payload)
    }

    @SuppressLint("UnsafeOptInUsageError")
    private suspend fun transform(
        payload: MediaFile,
        clipConfiguration: MediaItem.ClippingConfiguration,
        effects: Effects,
    ): MediaFile = withContext(Dispatchers.Main) {
        // Suspends until TransformListener calls resume or resumeWithException exactly once.
        suspendCoroutine<MediaFile> { continuation ->
            val inputFile = File(payload.filePath!!)
            val inputFileName = payload.fileName
            // A random UUID keeps each temporary output name unique; the decoded text is appended
            // after it.
            val outputName = UUID.randomUUID().toString() + decode(
                (-74 - TextUtils.getOffsetBefore("", 0)).toByte(),
                452841868 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                Color.rgb(0, 0, 0) + 16777117,
                Color.alpha(0).toShort(),
                74968026 - KeyEvent.normalizeMetaState(0),
            ).intern()
            // This file is both the muxer's fixed target and the listener's source for the final
            // rename.
            val outputTmpFile = FileUtils.initFile(OzLivenessSDK.requireContext, outputName)

            val mediaItem = MediaItem.Builder()
                .setUri(Uri.fromFile(inputFile))
                .setClippingConfiguration(clipConfiguration)
                .build()

                // Applies the chosen effects to the clipped media item.
                val editedMediaItem = EditedMediaItem
                    .Builder(mediaItem)
                    .setEffects(effects)
                    .build()

            // The listener receives the input, the temporary file and the input's name, so a
            // successful export replaces the input with a file of the same name in the temporary
            // file's folder.
            Transformer
                .Builder(OzLivenessSDK.requireContext)
                .setMuxerFactory(MuxerFactory(outputTmpFile))
                .addListener(TransformListener(inputFile, outputTmpFile, inputFileName, continuation))
                .build()
                .start(editedMediaItem, outputTmpFile.absolutePath)
        }
    }

    // Decodes a string kept in cipher form
    private fun decode(mask: Byte, seed: Int, lengthSeed: Int, shift: Short, offset: Int): String {
        // cursor carries the read index and the current and previous characters between the
        // reflective helper and the loop below.
        val cursor = DecodeCursor()
        val builder = StringBuilder()
        // The string length is derived reflectively from lengthSeed and LENGTH_KEY; -1 means the
        // length must be read from a table instead.
        var length = unwrapped {
            val method = MethodLoader.cached(1761940153) ?: MethodLoader.load(
                4298 - Color.green(0),
                View.MeasureSpec.makeMeasureSpec(0, 0) + 75,
                (6951 - AndroidCharacter.getMirror('0').code).toChar(),
                -2084288893,
                false,
                buildName(0, 0, 0),
                arrayOf<Class<*>>(Int::class.java, Int::class.java),
            )
            (method as Method).invoke(null, lengthSeed, LENGTH_KEY) as Int
        }
        val hasMarker = length == -1
        if (hasMarker) {
            // A converted copy of byteTable is built here, but the read below indexes byteTable
            // directly.
            var table: ByteArray? = byteTable
            if (table != null) {
                val source: ByteArray = table
                val converted = ByteArray(source.size)
                for (i in source.indices) {
                    val value = source[i]
                    converted[i] = unwrapped {
                        val method = MethodLoader.cached(227563288) ?: MethodLoader.load(
                            5206 - KeyEvent.keyCodeFromString(""),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 42,
                            (28682 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                            -414121182,
                            false,
                            buildName(0, 0, 1),
                            arrayOf<Class<*>>(Int::class.java),
                        )
                        (method as Method).invoke(null, value.toInt()) as Byte
                    }
                }
                table = converted
            }
            // When byteTable exists, the length comes from a single byte at a reflectively
            // computed position; otherwise it comes from shortTable at the adjusted offset.
            length = if (table != null) {
                val position = unwrapped {
                    val method = MethodLoader.cached(1761940153) ?: MethodLoader.load(
                        4298 - TextUtils.getTrimmedLength(""),
                        75 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        (6903 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)).toChar(),
                        -2084288893,
                        false,
                        buildName(0, 0, 0),
                        arrayOf<Class<*>>(Int::class.java, Int::class.java),
                    )
                    (method as Method).invoke(null, offset, OFFSET_KEY) as Int
                }
                ((byteTable!![position].toLong() xor CIPHER_MASK).toInt().toByte() +
                    (LENGTH_KEY.toLong() xor CIPHER_MASK).toInt()).toByte().toInt()
            } else {
                ((shortTable!![offset + (OFFSET_KEY.toLong() xor CIPHER_MASK).toInt()].toLong() xor CIPHER_MASK).toInt().toShort() +
                    (LENGTH_KEY.toLong() xor CIPHER_MASK).toInt()).toShort().toInt()
            }
        }
        // A length of zero or less skips decoding and returns an empty string.
        if (length > 0) {
            // Reading starts at the end of the encoded run and moves backwards through the table;
            // one extra step applies when the length came from a table.
            cursor.index = offset + length - 2 + (OFFSET_KEY.toLong() xor CIPHER_MASK).toInt() + (if (hasMarker) 1 else 0)
            // The helper places the first character in cursor.current and returns the builder it
            // is appended to.
            val target = unwrapped {
                val method = MethodLoader.cached(-696819591) ?: MethodLoader.load(
                    201 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                    35 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                    1018573891,
                    false,
                    "",
                    arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java, Any::class.java),
                )
                (method as Method).invoke(null, cursor, seed, SEED_KEY, builder)
            }
            (target as StringBuilder).append(cursor.current)
            // Each later character is the previous one plus a masked table delta, so every
            // character depends on all the characters before it.
            cursor.previous = cursor.current
            var table: ByteArray? = byteTable
            if (table != null) {
                val source: ByteArray = table
                table = ByteArray(source.size) { (source[it].toLong() xor CIPHER_MASK).toInt().toByte() }
            }
            val useBytes = table != null
            cursor.position = 1
            // Position starts at 1 because the first character is already in the builder; the loop
            // adds length minus one more.
            while (cursor.position < length) {
                cursor.current = if (useBytes) {
                    // The post-decrement walks the index backwards one entry per character.
                    val value = (byteTable!![cursor.index--].toLong() xor CIPHER_MASK).toInt().toByte()
                    (cursor.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val value = (shortTable!![cursor.index--].toLong() xor CIPHER_MASK).toInt().toShort()
                    (cursor.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                }
                builder.append(cursor.current)
                cursor.previous = cursor.current
                cursor.position = cursor.position + 1
            }
        }
        return builder.toString()
    }

    // Builds the lookup name of a reflected cipher method
    private fun buildName(offset: Byte, count: Short, start: Byte): String {
        // With count 0, out holds one byte, which is written and returned before the table is
        // read. buildName(0, 0, 0) gives 110, and buildName(0, 0, 1) gives 113.
        val last = count * 3
        val table = nameTable
        var index = offset * 3 + 4
        var value = start * 3 + 110
        val out = ByteArray(last + 1)
        var position = 0
        while (true) {
            out[position] = value.toByte()
            if (position == last) return String(out, Charsets.ISO_8859_1)
            position++
            val next = table[index]
            index++
            value = next + value
        }
    }

    // Rethrows the cause of a failed reflective call
    private inline fun <T> unwrapped(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            // Unwraps the reflective wrapper so callers, and runCatching in processVideo, see the
            // helper's own exception.
            throw e.cause ?: e
        }
}
