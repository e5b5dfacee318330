/*
 * Models captured media as Parcelable objects: an abstract base declares the tag, `iat`, source
 * and lossless media files, extra tags, metadata and media type, and `OzVideo` supplies them all
 * through its primary constructor. `OzVideo` also derives read-only views of its video path and
 * best shot, including an `OzDocumentPhoto` wrapper. Its companion holds a private routine that
 * rebuilds a string from a slice of a shared character table. Each character goes through
 * reflectively loaded char functions and a per-character mask, then the slice is rotated,
 * optionally reversed and shifted.
 */
package com.zenmebex.liveness.sdk.core.model

import android.os.Parcelable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.Expose
import com.zenmebex.internal.IndexHolder
import com.zenmebex.internal.InternalMetaData
import com.zenmebex.internal.MediaFile
import com.zenmebex.internal.MediaType
import com.zenmebex.internal.MethodCache
import kotlinx.parcelize.Parcelize
import java.io.File
import java.lang.reflect.Method

/**
 * Subclasses must provide `mediaSource`; every other member has a null, empty or
 * `MediaType.DEFAULT` fallback that a subclass replaces by overriding it, as `OzVideo` does with
 * constructor properties.
 */
abstract class OzAbstractMedia : Parcelable {
    open val tag: OzMediaTag? = null

    @Transient
    private var cachedText: String? = null

    @Transient
    private var cachedValue: Float? = null

    open val iat: Long? = null

    internal abstract val mediaSource: MediaFile

    internal open val losslessMedia: MediaFile? = null

    open val additionalTags: List<String> = listOf()

    open var metaData: Map<String, String> = emptyMap()
        set(value) {
            field = value
        }

    internal open val mediaType: MediaType = MediaType.DEFAULT

    @Expose
    @Transient
    internal open val internalMetaData: InternalMetaData = InternalMetaData()

    @Parcelize
    data class OzVideo @JvmOverloads constructor(
        override val tag: OzMediaTag,
        override val mediaSource: MediaFile,
        override val losslessMedia: MediaFile? = null,
        internal val bestShotMedia: MediaFile? = null,
        val preferredMediaPath: String? = null,
        override val additionalTags: List<String> = listOf(),
        override val mediaType: MediaType = MediaType.DEFAULT,
        override val iat: Long? = null,
        override var metaData: Map<String, String> = emptyMap(),
        override val internalMetaData: InternalMetaData = InternalMetaData()
    ) : OzAbstractMedia(), Parcelable {

        // Builds a video from plain paths: `videoPath` becomes the source file, `losslessMedia`
        // stays null, `previewPath` becomes the best-shot file, and `mediaPath` falls back to
        // `videoPath`. For example, `OzVideo(tag, "/v.mp4")` yields `preferredMediaPath` "/v.mp4"
        // and no best shot.
        constructor(
            tag: OzMediaTag,
            videoPath: String,
            previewPath: String? = null,
            mediaPath: String? = null,
            additionalTags: List<String> = listOf(),
            metaData: Map<String, String> = emptyMap()
        ) : this(
            tag,
            MediaFile.fromFile(File(videoPath)),
            null,
            previewPath?.let { MediaFile.fromFile(File(it)) },
            mediaPath ?: videoPath,
            additionalTags,
            metaData = metaData
        )

        // Derived once at construction and declared outside the primary constructor, so the
        // generated `equals`, `hashCode`, `toString` and `copy` ignore it.
        val videoPath: String = mediaSource.path

        val bestShotData: ByteArray? get() = bestShotMedia?.data

        val bestShotPath: String? get() = bestShotMedia?.let { it.filePath() }

        // Java callers reach this through `getBestShotMedia()`, and each access wraps the
        // best-shot file in a new `OzDocumentPhoto` carrying this video's tag.
        @get:JvmName("getBestShotMedia")
        val bestShotMediaDocument: OzDocumentPhoto?
            get() = bestShotMedia?.let { bestShot -> OzDocumentPhoto(tag, bestShot) }

        companion object {
            private var charTable: CharArray? = null

            // Decodes an obfuscated string: maps the character table through reflected helpers,
            // applies the mask, then rotates, optionally reverses and shifts the characters.
            private fun decode(mask: String?, params: IntArray, reverse: Boolean, result: Array<Any?>) {
                // ISO-8859-1 gives one byte per character, so mask index i lines up with position
                // i of the slice; the mask must be at least `length` bytes long.
                val maskBytes = mask?.toByteArray(Charsets.ISO_8859_1)
                val cursor = IndexHolder()
                // Layout of `params`: [0] start offset into the table, [1] slice length, [2] shift
                // subtracted from each character, [3] left rotation amount.
                val start = params[0]
                val length = params[1]
                val shift = params[2]
                val rotation = params[3]
                var table = charTable
                // When a table exists, every entry is mapped through a one-int reflected function
                // into a fresh array; only the local `table` is reassigned, so `charTable` itself
                // keeps its original contents.
                if (table != null) {
                    val converted = CharArray(table.size)
                    for (i in table.indices) {
                        converted[i] = try {
                            // Each reflected function is first looked up by key with
                            // `MethodCache.find`, and `MethodCache.load` is called only when that
                            // lookup returns null.
                            var method = MethodCache.find(-1472096497)
                            if (method == null) {
                                val b: Byte = 0
                                val b1 = (b + 2).toByte()
                                method = MethodCache.load(
                                    4876 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 36,
                                    (TextUtils.indexOf("", '0') + 1).toChar(),
                                    1115734837,
                                    false,
                                    decodeBytes(b, b1, (b1 - 2).toByte()),
                                    arrayOf<Class<*>>(Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, table[i].code) as Char
                        } catch (e: Throwable) {
                            // Rethrowing the cause unwraps the reflection wrapper, so the invoked
                            // function's own exception reaches the caller.
                            throw e.cause ?: e
                        }
                    }
                    table = converted
                }
                var chars = CharArray(length)
                // `start + length` must not exceed the table size, or `arraycopy` throws
                // `IndexOutOfBoundsException`.
                System.arraycopy(table, start, chars, 0, length)
                if (maskBytes != null) {
                    val decoded = CharArray(length)
                    cursor.index = 0
                    var previous = '\u0000'
                    while (cursor.index < length) {
                        val position = cursor.index
                        val current = chars[cursor.index]
                        // A mask byte of 1 selects one two-argument transform, and any other value
                        // selects the other. Both transforms receive the current character and the
                        // previously decoded character.
                        if (maskBytes[cursor.index] == 1.toByte()) {
                            decoded[position] = try {
                                var method = MethodCache.find(-1252299814)
                                if (method == null) {
                                    val threadTime = SystemClock.currentThreadTimeMillis()
                                    method = MethodCache.load(
                                        41 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                        KeyEvent.getModifierMetaStateMask().toByte() + 41,
                                        (android.os.Process.myPid() shr 22).toChar(),
                                        1603944416,
                                        false,
                                        "i",
                                        arrayOf<Class<*>>(Int::class.java, Int::class.java)
                                    )
                                }
                                (method as Method).invoke(null, current.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } else {
                            decoded[position] = try {
                                var method = MethodCache.find(-785313474)
                                if (method == null) {
                                    method = MethodCache.load(
                                        3908 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                        ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 52,
                                        (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                        1005602052,
                                        false,
                                        "g",
                                        arrayOf<Class<*>>(Int::class.java, Int::class.java)
                                    )
                                }
                                (method as Method).invoke(null, current.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        previous = decoded[cursor.index]
                        // The loop only ends if this call changes `cursor.index`, because nothing
                        // else in the loop body moves it.
                        try {
                            var method = MethodCache.find(494981385)
                            if (method == null) {
                                val b: Byte = 0
                                val b1 = (b + 1).toByte()
                                method = MethodCache.load(
                                    2893 - View.resolveSize(0, 0),
                                    CdmaCellLocation.convertQuartSecToDecDegrees(0).let {
                                        if (it > 0.0) 1 else if (it == 0.0) 0 else -1
                                    } + 72,
                                    (AndroidCharacter.getMirror('0').code + 54655).toChar(),
                                    -146701005,
                                    false,
                                    decodeBytes(b, b1, (b1 - 1).toByte()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            // advances the cursor
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    chars = decoded
                }
                // Moves the first `rotation` characters to the end. For example, with length 5 and
                // rotation 2, split is 3 and "abcde" becomes "cdeab".
                if (rotation > 0) {
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    val split = length - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                }
                // Reverses the whole slice after rotation, so "cdeab" becomes "baedc".
                if (reverse) {
                    val reversed = CharArray(length)
                    cursor.index = 0
                    while (cursor.index < length) {
                        reversed[cursor.index] = chars[length - cursor.index - 1]
                        cursor.index++
                    }
                    chars = reversed
                }
                // Subtracts the shift from each character code, so with shift 1 'b' (98) becomes
                // 'a' (97); a zero or negative shift leaves the characters untouched.
                if (shift > 0) {
                    cursor.index = 0
                    while (cursor.index < length) {
                        chars[cursor.index] = (chars[cursor.index].code - params[2]).toChar()
                        cursor.index++
                    }
                }
                // The string is returned through the caller-supplied array's first slot, and that
                // array must have at least one element.
                result[0] = String(chars)
            }
        }
    }
}
