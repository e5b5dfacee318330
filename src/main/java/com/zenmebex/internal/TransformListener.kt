/*
 * Takes the end of one Media3 export and passes its outcome to a suspended caller through the
 * stored continuation. On success it logs the session, deletes the source and moves the exported
 * temporary file to targetName in the same folder. If the move fails, it hands back the temporary
 * file. On error it logs the stack trace and resumes the caller with the exception. The
 * companion's decode rebuilds cipher strings for the log and error messages, calling helper
 * methods it looks up reflectively through MethodLoader and buildName.
 */
package com.zenmebex.internal

import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.media3.transformer.Composition
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import java.io.File
import java.lang.reflect.Method
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@Suppress("deprecation")
internal class TransformListener(
    private val source: File,
    private val target: File,
    private val targetName: String,
    private val continuation: Continuation<MediaFile>,
) : Transformer.Listener {

    override fun onCompleted(composition: Composition, result: ExportResult) {
        super.onCompleted(composition, result)
        // The success entry is written before the move, so it is logged even when the rename later
        // fails.
        VideoClipProcessor.logSessionState(true)
        // The input is deleted first, so it is gone even if the move below fails.
        source.delete()
        val filesFolder = target.parentFile
        // The final file sits in the temporary output's folder under targetName, so an existing
        // file of that name is replaced.
        val targetFile = File(filesFolder, targetName)

        runCatching {
            // java.nio.file is only available from API 26; older devices delete any existing file
            // and use File.renameTo.
            if (Build.VERSION.SDK_INT >= 26) {
                Files.move(target.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
            } else {
                if (targetFile.exists()) {
                    targetFile.delete()
                }
                // A false rename result makes check throw IllegalStateException, which runCatching
                // turns into the fallback below.
                check(target.renameTo(targetFile)) {
                    decode("", TextUtils.indexOf("", '0') + 28478).intern() + target.absolutePath
                }
            }
            // On success the renamed file is what the caller receives.
            targetFile
        }.getOrElse {
            // A failed move is logged, not rethrown, so the caller still resumes normally.
            OzLivenessSDK.logger.logError(
                decode("", KeyEvent.keyCodeFromString("") + 54361).intern() + target.absolutePath,
            )
            // Falls back to the exported file under its temporary name.
            target
        }.let { data ->
            continuation.resume(MediaFile.fromFile(data))
        }
    }

    /**
     * The exception reaches the suspended transform call; processVideo's runCatching then returns
     * the unprocessed payload.
     */
    override fun onError(composition: Composition, result: ExportResult, exception: ExportException) {
        super.onError(composition, result, exception)
        VideoClipProcessor.logSessionState(false)
        OzLivenessSDK.logger.logError(exception.stackTraceToString())
        continuation.resumeWithException(exception)
    }

    /**
     * Holds the string cipher: decode plus its reflective helpers and key tables.
     */
    private companion object {
        // Key and name table of the string cipher used by decode()
        private const val CIPHER_KEY = 9218331185267679160L
        /**
         * buildName reads this table only when count is above zero; every call shown passes zero.
         */
        private val nameTable = byteArrayOf()

        // Decodes a string kept in cipher form
        private fun decode(encoded: String, key: Int): String {
            // cursor carries the key and index into every reflective call, so those calls share
            // its state.
            val chars = encoded.toCharArray()
            val cursor = CharCursor()
            cursor.key = key
            val length = chars.size
            val values = LongArray(length)
            cursor.index = 0
            // The loop never increments cursor.index itself, so it depends on the second
            // reflective call to move it.
            while (cursor.index < chars.size) {
                val index = cursor.index
                val symbol = chars[cursor.index]
                // Turns the character code into a long using the cursor's key; the helper method
                // is loaded once and then reused from the MethodLoader cache.
                val value = unwrapped {
                    val method = MethodLoader.cached(112962522) ?: MethodLoader.load(
                        TextUtils.lastIndexOf("", '0', 0, 0) + 621,
                        36 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        (View.MeasureSpec.getSize(0) + 46770).toChar(),
                        -327483424,
                        false,
                        "",
                        arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java),
                    )
                    (method as Method).invoke(null, symbol.code, cursor, cursor) as Long
                }
                // The two constants are combined with xor into one fixed key before it is applied.
                values[index] = value xor (CIPHER_KEY xor -0x62a3100f8f3ee594L)
                unwrapped {
                    val method = MethodLoader.cached(-1628893784) ?: MethodLoader.load(
                        4164 - ((Process.getThreadPriority(0) + 20) shr 6),
                        40 - (ViewConfiguration.getTapTimeout() shr 16),
                        ((ViewConfiguration.getEdgeSlop() shr 16) + 36013).toChar(),
                        1948801426,
                        false,
                        buildName(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    )
                    (method as Method).invoke(null, cursor, cursor)
                }
            }
            // Second pass: index is reset to zero so the same helper can step through the values
            // again.
            val decoded = CharArray(length)
            cursor.index = 0
            while (cursor.index < chars.size) {
                // Only the low 16 bits of each long survive the conversion to a character.
                decoded[cursor.index] = values[cursor.index].toInt().toChar()
                unwrapped {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val method = MethodLoader.cached(-1628893784) ?: MethodLoader.load(
                        View.MeasureSpec.getSize(0) + 4164,
                        40 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                        (36014 - SystemClock.elapsedRealtime().compareTo(0L)).toChar(),
                        1948801426,
                        false,
                        buildName(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    )
                    (method as Method).invoke(null, cursor, cursor)
                }
            }
            return String(decoded)
        }

        // Builds the lookup name of a reflected cipher method
        private fun buildName(count: Int, start: Int, seed: Byte): String {
            // With count 0, size and last are 0 and out has one byte, so the first pass writes
            // value and returns. For example, buildName(0, 0, 0) gives the single byte 121.
            var index = 4 - start * 3
            var value = 121 - seed * 4
            val table = nameTable
            val size = count * 3
            val out = ByteArray(1 - size)
            val last = 0 - size
            var position = -1
            while (true) {
                position++
                out[position] = value.toByte()
                if (position == last) return String(out, Charsets.ISO_8859_1)
                val next = table[index]
                index++
                value = -next + value
            }
        }

        // Rethrows the cause of a failed reflective call
        private inline fun <T> unwrapped(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Reflection wraps the thrown exception, so its cause is rethrown; a throwable
                // without a cause is rethrown as is.
                throw e.cause ?: e
            }
    }
}
