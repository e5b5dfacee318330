/*
 * Loads a license from a file path or a raw resource, unwraps its Base64 payload, and accepts it
 * only if the payload passes the action's validation and the whole license file passes
 * LicenseVerifier. setUp runs every step inside runCatching, so it returns a Result instead of
 * throwing. Its recoverCatching stage turns each failure into a LicenseException whose message
 * names the file path when one is known. Message text is produced at run time by the companion's
 * decode helpers, which write into a one-element array that callers read back and intern. The
 * companion also holds counters shared across all instances and calls, each kept below 128 by a
 * modulo.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.exceptions.LicenseException
import com.zenmebex.liveness.sdk.security.LicenseSource
import com.zenmebex.liveness.sdk.security.model.LicensePayload
import java.io.File
import java.io.FileNotFoundException
import java.lang.reflect.Method

/**
 * Holds the collaborators for one loader; setUp hands the decoded payload to action together with
 * the app package name, the license path and the caller's tag.
 */
internal class LicenseLoader(
    private val config: OzConfig,
    private val mediaSet: MediaSetHandler,
    private val localization: OzLocalizationCode,
    private val action: OzAction
) {
    /**
     * One Gson instance parses both the outer license file and the decoded inner payload.
     */
    private val gson: Gson = Gson()

    // Reads the license from the given source, decodes its payload and validates it.
    internal fun setUp(context: Context, source: LicenseSource, tag: String?): Result<LicensePayload> = runCatching {
        // The when has no else branch, so it compiles only because these two cases cover every
        // LicenseSource subtype; both yield the raw license text.
        val licenseJsonString = when (source) {
            is LicenseSource.LicenseFilePath -> {
                // readBytes throws FileNotFoundException for a missing path, and recoverCatching
                // maps that to its own message; an existing but empty file is rejected here
                // instead, with a message built around the path.
                val licenseContent = File(source.path).readBytes()
                    .takeIf { it.isNotEmpty() }
                    ?: throw LicenseException(
                        (arrayOfNulls<Any>(1).also {
                            decodePairString(26 - TextUtils.getOffsetBefore("", 0), "",
                                (107 - View.MeasureSpec.getSize(0)).toByte(), it)
                        }[0] as String).intern() + source.path + (arrayOfNulls<Any>(1).also {
                            decodePairString(View.resolveSizeAndState(0, 0, 0) + 10, "",
                                (Color.blue(0) + 73).toByte(), it)
                        }[0] as String).intern()
                    )
                // Kotlin's String constructor replaces malformed UTF-8 sequences with replacement
                // characters rather than failing, so encoding problems surface later as JSON
                // errors.
                String(licenseContent, Charsets.UTF_8)
            }
            is LicenseSource.LicenseAssetId -> {
                // A resource id of zero makes takeIf return null, so no lookup happens and the
                // LicenseException is thrown directly; a nonzero id that does not exist throws
                // from openRawResource and lands in the generic branch of recoverCatching.
                val licenseContent = context.resources.takeIf { source.id != 0 }
                    ?.openRawResource(source.id)?.readBytes()
                    ?: throw LicenseException(
                        (arrayOfNulls<Any>(1).also {
                            decodePairString(32 - Gravity.getAbsoluteGravity(0, 0), "",
                                (21 - Color.blue(0)).toByte(), it)
                        }[0] as String).intern()
                    )
                String(licenseContent, Charsets.UTF_8)
            }
        }

        // Only file sources have a path; it is passed to validation and appended to error
        // messages, while resource sources carry null.
        val licensePath = if (source is LicenseSource.LicenseFilePath) source.path else null

        // The outer JSON is a LicenseFile whose payload field holds Base64 text; malformed JSON
        // throws JsonSyntaxException, which recoverCatching reports together with the parser's
        // message.
        val licenseConfigEnc = gson.fromJson(licenseJsonString, LicenseFile::class.java)

        // NO_WRAP decoding followed by UTF-8 yields the inner JSON, for example payload "e30="
        // becomes "{}"; invalid Base64 throws IllegalArgumentException and ends in the generic
        // error branch.
        val text = String(Base64.decode(licenseConfigEnc.payload, Base64.NO_WRAP), Charsets.UTF_8)
        val licenseConfig = gson.fromJson(text, LicensePayload::class.java)

        // Validation runs on the decoded payload before the signature check, so an exception from
        // validate is what the caller sees even when verification would also fail.
        action.validate(licenseConfig, context.packageName, licensePath, tag)

        // Verification takes the outer LicenseFile rather than the decoded payload; only a true
        // result lets runCatching succeed with licenseConfig.
        if (LicenseVerifier.verify(licenseConfigEnc)) {
            licenseConfig
        } else {
            // The failure message is assembled from three pieces, with the path inserted in the
            // middle.
            throw LicenseException(buildString {
                append((arrayOfNulls<Any>(1).also {
                    decodeIntString(intArrayOf(), 35 - Gravity.getAbsoluteGravity(0, 0), it)
                }[0] as String).intern())
                // The path part is present only for file sources; for resource sources an empty
                // string is appended.
                append(licensePath?.let {
                    (arrayOfNulls<Any>(1).also { out ->
                        decodePairString(4 - View.resolveSizeAndState(0, 0, 0), "",
                            ((android.os.Process.myTid() shr 22) + 39).toByte(), out)
                    }[0] as String).intern() + it
                } ?: run {
                    val step = counterA + 71
                    counterB = step % 128
                    if (step % 2 == 0) {
                        // Opaque predicate: throws ArithmeticException when the counter is even
                        @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                        val trap = 60 / 0
                    }
                    ""
                })
                append((arrayOfNulls<Any>(1).also {
                    decodeIntString(intArrayOf(), 15 - ImageFormat.getBitsPerPixel(0), it)
                }[0] as String).intern())
            })
        }
    }.recoverCatching { error ->
        val licenseSource = if (source is LicenseSource.LicenseFilePath) {
            // The path is recomputed here from source because values from the failed block are out
            // of scope; resource sources give null, which leaves the path out of the messages
            // below.
            source.path
        } else {
            val step = counterB + 19
            counterA = step % 128
            null
        }
        // Every branch throws, and recoverCatching captures that throw, so a failure stays a
        // failed Result and recovery only replaces the exception it carries.
        when (error) {
            is FileNotFoundException -> {
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                // A missing file gets the same message shape as an empty file: a prefix, the path,
                // then a suffix.
                throw LicenseException(
                    (arrayOfNulls<Any>(1).also {
                        decodePairString(TextUtils.indexOf("", "") + 26, "",
                            (Drawable.resolveOpacity(0, 0) + 107).toByte(), it)
                    }[0] as String).intern() + licenseSource + (arrayOfNulls<Any>(1).also {
                        decodePairString(
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 11, "",
                            (73 - (ViewConfiguration.getLongPressTimeout() shr 16)).toByte(), it)
                    }[0] as String).intern()
                )
            }
            is JsonSyntaxException -> throw LicenseException(buildString {
                // Parse failures keep the parser's own message, placed after the optional path and
                // closed with a parenthesis.
                append((arrayOfNulls<Any>(1).also {
                    decodeIntString(intArrayOf(), android.os.Process.getGidForName("") + 36, it)
                }[0] as String).intern())
                append(licenseSource?.let {
                    val uptime = SystemClock.uptimeMillis()
                    (arrayOfNulls<Any>(1).also { out ->
                        decodePairString((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 3, "",
                            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 39).toByte(), out)
                    }[0] as String).intern() + it
                } ?: "")
                append((arrayOfNulls<Any>(1).also {
                    decodeIntString(intArrayOf(), TextUtils.indexOf("", "") + 18, it)
                }[0] as String).intern()).append(error.message).append(')')
            }
            )
            is LicenseException -> {
                // An already-typed LicenseException, such as the empty-file, zero-id or
                // verification failure, is rethrown as is so its specific message survives.
                val step = counterA + 119
                counterB = step % 128
                throw error
            }
            else -> throw LicenseException(buildString {
                // Any other throwable, such as bad Base64 or a missing raw resource, is wrapped in
                // the same layout as parse errors; a null error message is appended as the text
                // null.
                append((arrayOfNulls<Any>(1).also {
                    decodeIntString(intArrayOf(), View.MeasureSpec.makeMeasureSpec(0, 0) + 35, it)
                }[0] as String).intern())
                append(licenseSource?.let {
                    val minVolume = AudioTrack.getMinVolume()
                    (arrayOfNulls<Any>(1).also { out ->
                        decodePairString(AndroidCharacter.getMirror('0').code - 44, "",
                            (39 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toByte(), out)
                    }[0] as String).intern() + it
                } ?: "")
                append((arrayOfNulls<Any>(1).also {
                    decodeIntString(intArrayOf(), Gravity.getAbsoluteGravity(0, 0) + 18, it)
                }[0] as String).intern()).append(error.message).append(')')
            }
            )
        }
    }

    /**
     * State here is static, so every LicenseLoader and every decode call reads and advances the
     * same fields without synchronization.
     */
    companion object {
        /**
         * When set, the table's entries are remapped into a fresh local array on each decode; the
         * stored array itself is never replaced by the shown code.
         */
        private var cipherTable: CharArray? = null
        /**
         * Passed through the same Char helper as the table entries to give the row width used for
         * index arithmetic.
         */
        private var cipherWidth: Char = 0.toChar()
        private var decodeCounterA = 0
        private var decodeCounterB = 0
        private var counterA = 0
        private var counterB = 0

        // Decodes an obfuscated string with the pair substitution table and stores it in out[0].
        @JvmStatic
        private fun decodePairString(length: Int, data: String, shift: Byte, out: Array<Any?>) {
            // Characters are read in pairs from chars; state carries the current index and the row
            // and column values used to look up each pair in the table.
            val chars = data.toCharArray()
            val state = PairCipherState()
            var table = cipherTable
            if (table != null) {
                val step = decodeCounterA + 3
                decodeCounterB = step % 128
                val size = table.size
                val mapped = CharArray(size)
                var index = if (step % 2 == 0) 1 else 0
                while (index < size) {
                    val loopStep = decodeCounterA + 69
                    decodeCounterB = loopStep % 128
                    // Each table character is passed through a helper that MethodRegistry looks up
                    // by key and loads on first use; the reflective result is cast to Char and
                    // stored at the same position.
                    val mappedChar = try {
                        val args = arrayOf<Any?>(table[index].code)
                        var method = MethodRegistry.find(1934443532)
                        if (method == null) {
                            val zero: Byte = 0
                            method = MethodRegistry.load(
                                4652 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                TextUtils.lastIndexOf("", '0') + 41,
                                Color.green(0).toChar(),
                                -1718874058,
                                false,
                                decodeMethodName(zero, (zero.toInt() or 0x28).toByte(), zero),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps errors thrown by the invoked method, so rethrowing the
                        // cause surfaces the helper's own exception instead of the wrapper.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                    index++
                }
                table = mapped
            }

            // The width's char code is the number of columns per table row, so a cell's position
            // is row * width + column.
            val width = try {
                val args = arrayOf<Any?>(cipherWidth.code)
                var method = MethodRegistry.find(1934443532)
                if (method == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val zero: Byte = 0
                    method = MethodRegistry.load(
                        (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 4651,
                        40 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        Color.argb(0, 0, 0, 0).toChar(),
                        -1718874058,
                        false,
                        decodeMethodName(zero, (zero.toInt() or 0x28).toByte(), zero),
                        arrayOf<Class<*>>(Int::class.java)
                    )
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val result = CharArray(length)
            val pairEnd: Int
            // With an odd length the final character has no partner, so it is only shifted down by
            // shift and the pairs stop before it; for length 5, pairEnd is 4 and pairs 0-1 and 2-3
            // are decoded.
            if (length % 2 != 0) {
                pairEnd = length - 1
                result[pairEnd] = (chars[pairEnd].code - shift).toChar()
            } else {
                pairEnd = length
            }
            if (pairEnd > 1) {
                state.index = 0
                while (state.index < pairEnd) {
                    state.first = chars[state.index]
                    state.second = chars[state.index + 1]
                    // Two equal characters skip the table lookup; each is just shifted down by
                    // shift.
                    if (state.first == state.second) {
                        val step = decodeCounterA + 121
                        decodeCounterB = step % 128
                        result[state.index] = (state.first.code - shift).toChar()
                        result[state.index + 1] = (state.second.code - shift).toChar()
                    } else {
                        // The helper receives state and width, and its Int result is compared with
                        // state.col2 to choose one of the three cases below, which read row and
                        // column fields from state.
                        val column = try {
                            val args = arrayOf<Any?>(
                                state, state, width.code, state, state, width.code, state,
                                state, width.code, state, state, width.code, state
                            )
                            // The pair helper takes thirteen arguments in which state and width
                            // repeat; the argument array's order must match the parameter classes
                            // given to load.
                            var method = MethodRegistry.find(-1112602864)
                            if (method == null) {
                                val zero: Byte = 0
                                method = MethodRegistry.load(
                                    1564 - (ViewConfiguration.getTapTimeout() shr 16),
                                    36 - ImageFormat.getBitsPerPixel(0),
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                    1466848042,
                                    false,
                                    decodeMethodName(zero, (zero.toInt() or 0x2a).toByte(), zero),
                                    arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, Int::class.java, Any::class.java,
                                        Any::class.java, Int::class.java, Any::class.java, Any::class.java,
                                        Int::class.java, Any::class.java, Any::class.java, Int::class.java,
                                        Any::class.java
                                    )
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // When the returned column equals col2, a second helper supplies the first
                        // index, while the second character keeps its own row and column.
                        if (column == state.col2) {
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state
                                )
                                var method = MethodRegistry.find(-733282636)
                                if (method == null) {
                                    val zero: Byte = 0
                                    method = MethodRegistry.load(
                                        3443 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                        TextUtils.indexOf("", "", 0) + 45,
                                        (View.resolveSizeAndState(0, 0, 0) + 11314).toChar(),
                                        1049340558,
                                        false,
                                        decodeMethodName(zero, (zero.toInt() or 0x2c).toByte(), zero),
                                        arrayOf<Class<*>>(
                                            Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                            Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                            Any::class.java, Int::class.java, Any::class.java
                                        )
                                    )
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // The second character maps straight back to its own cell: with width
                            // 5, row 2 and column 4 give index 14.
                            val secondIndex = state.row2 * width.code + state.col2
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table!![secondIndex]
                        } else if (state.row1 == state.row2) {
                            val step = decodeCounterB + 81
                            decodeCounterA = step % 128
                            // Same row: both columns step one to the left with wraparound; with
                            // width 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes
                            // 2.
                            state.col1 = (state.col1 + width.code - 1) % width.code
                            state.col2 = (state.col2 + width.code - 1) % width.code
                            val firstIndex = state.row1 * width.code + state.col1
                            val secondIndex = state.row2 * width.code + state.col2
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table!![secondIndex]
                        } else {
                            // Different rows and columns: each character takes the other's column
                            // on its own row, so with width 5, (row 1, col 0) and (row 3, col 2)
                            // give indices 1*5+2 = 7 and 3*5+0 = 15.
                            val firstIndex = state.row1 * width.code + state.col2
                            val secondIndex = state.row2 * width.code + state.col1
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table!![secondIndex]
                        }
                    }
                    // Stepping by two keeps the loop on pair boundaries; pairEnd is even, so the
                    // index never reaches the unpaired last slot.
                    state.index += 2
                }
            }
            val step = decodeCounterB + 73
            decodeCounterA = step % 128
            // Every output character, including the shifted odd one, is XORed with the same fixed
            // mask as the final step.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            // Callers pass a one-element array and read index 0, then intern the string so
            // repeated messages share one instance.
            out[0] = String(result)
        }

        // Hidden steps: decode a block-encoded string into out[0] / build a hidden helper's name.
        @Suppress("UNUSED_PARAMETER")
        private fun decodeIntString(data: IntArray, length: Int, out: Array<Any?>): Unit =
            throw UnsupportedOperationException("hidden step is not part of the project")

        @Suppress("UNUSED_PARAMETER")
        private fun decodeMethodName(start: Byte, count: Byte, shift: Byte): String =
            throw UnsupportedOperationException("hidden step is not part of the project")
    }
}
