/*
 * Defines a sealed, parcelable media hierarchy in which each subtype supplies a media type and a
 * media source, with a folder id and key-value metadata held on the base class. The document photo
 * subtype can be built from a tag and a file path, which is wrapped in a File and turned into its
 * media source, and its photoPath reads back that source's path. Its companion holds a private
 * routine that rebuilds a string from an encoded character array. It does this by pairwise
 * substitution over a character grid, using helper methods fetched from MethodCache and called
 * through reflection.
 */
package com.zenmebex.liveness.sdk.core.model

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import androidx.annotation.Keep
import com.zenmebex.internal.CipherState
import com.zenmebex.internal.MediaSource
import com.zenmebex.internal.MediaType
import com.zenmebex.internal.MethodCache
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.io.File
import java.lang.reflect.Method

/**
 * Describes an abstract media
 */
@Keep
sealed class OzAbstractMedia : Parcelable {

    /**
     * The Transient annotation makes the backing field transient for Java serialization. Parcelize
     * writes only the annotated class's primary constructor properties, so this base-class field
     * is not carried in the parcel either.
     */
    @Transient
    var folderId: String? = null

    /**
     * media source
     */
    internal open val mediaSource: MediaSource? = null

    /**
     * key-value metadata of the media
     */
    open var metaData: Map<String, String> = emptyMap()

    /**
     * Subtypes fill this in; OzDocumentPhoto takes it as a constructor parameter defaulting to
     * DOC_PHOTO, so the value goes through the parcel with the other constructor properties.
     */
    internal abstract val mediaType: MediaType

    /**
     * Media holding a document photo.
     */
    @Parcelize
    data class OzDocumentPhoto
        /**
         * Primary constructor used by Parcelize; every property it lists, including mediaType, is
         * what gets written to and restored from the parcel.
         */
        constructor(
        /**
         * tag
         */
        val tag: OzMediaTag?,
        override val mediaSource: MediaSource,
        /**
         * Lossless version of the media.
         */
        internal val losslessMedia: MediaSource?,
        /**
         * Additional tags of the media.
         */
        @Transient val additionalTags: List<String>,
        /**
         * key-value metadata of the media
         */
        override var metaData: Map<String, String>,

        override val mediaType: MediaType = MediaType.DOC_PHOTO

    ) : OzAbstractMedia() {

        // Builds the photo from a file path via MediaSource.Factory.fromFile, always with no
        // lossless media; JvmOverloads emits Java overloads that drop additionalTags and metaData
        // from the end, using the defaults shown.
        @JvmOverloads
        constructor(
            tag: OzMediaTag,
            photoPath: String,
            additionalTags: List<String> = emptyList(),
            metaData: Map<String, String> = emptyMap()
        ) : this(
            tag,
            MediaSource.Factory.fromFile(
                File(
                    photoPath
                )
            ), null, additionalTags, metaData
        )

        /**
         * @property photoPath the path to a photo of the document
         */
        @IgnoredOnParcel
        val photoPath: String = mediaSource.path

        // Shared, mutable state read by decode; both fields start empty, and decode reads them on
        // every call without changing them.
        companion object {
            /**
             * Mapped through the same reflected helper as the table characters, and the resulting
             * char code is the grid's row length.
             */
            private var keyWidth: Char = '\u0000'
            /**
             * When non-null, each character is mapped through a reflected helper into a fresh
             * array, so decode works on that copy and this array is left as it is.
             */
            private var keyTable: CharArray? = null

            /**
             * Decodes an obfuscated string: character pairs are substituted through the key table,
             * then every character is XOR-ed with a fixed mask. The result is stored in [out] at index 0.
             */
            @JvmStatic
            private fun decode(length: Int, encoded: String?, shift: Byte, out: Array<Any?>) {
                // Null only when encoded is null, and then any length above zero fails at the
                // first chars!! with a NullPointerException; length 0 yields an empty string.
                val chars = encoded?.toCharArray()
                // Holds the current pair index, the two characters and their rows and columns;
                // rows, and columns outside the same-row branch, are read only after the state is
                // passed to the reflected helpers.
                val state = CipherState()
                var table = keyTable
                if (table != null) {
                    val decodedTable = CharArray(table.size)
                    for (index in table.indices) {
                        val c = table[index]
                        val value = try {
                            // The method is taken from MethodCache by id, and only on a miss is it
                            // obtained from MethodCache.load.
                            var method = MethodCache.get(1934443532)
                            if (method == null) {
                                val b1: Byte = 0
                                val b2: Byte = b1
                                method = MethodCache.load(
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 4652,
                                    40 - View.resolveSizeAndState(0, 0, 0),
                                    View.combineMeasuredStates(0, 0).toChar(),
                                    -1718874058, false,
                                    decodeName(b1, b2, (b2.toInt() or 0xa).toByte()),
                                    arrayOf<Class<*>>(Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, c.code) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps the helper's own exception in an
                            // InvocationTargetException, so its cause is rethrown to surface the
                            // real failure.
                            throw e.cause ?: e
                        }
                        decodedTable[index] = value
                    }
                    table = decodedTable
                }
                val width = try {
                    var method = MethodCache.get(1934443532)
                    if (method == null) {
                        val b1: Byte = 0
                        val b2: Byte = b1
                        method = MethodCache.load(
                            4651 - TextUtils.indexOf("", '0', 0, 0),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 40,
                            TextUtils.indexOf("", "").toChar(),
                            -1718874058, false,
                            decodeName(b1, b2, (b2.toInt() or 0xa).toByte()),
                            arrayOf<Class<*>>(Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, keyWidth.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // An odd length leaves the last character without a partner, so it is only
                // shifted; for length 5, end is 4, result[4] is chars[4] minus shift, and pairs
                // (0,1) and (2,3) go through the grid.
                val result = CharArray(length)
                val end: Int
                if (length % 2 != 0) {
                    end = length - 1
                    result[end] = (chars!![end].code - shift).toChar()
                } else {
                    end = length
                }
                // Pairs are processed only when there are at least two characters before end.
                if (end > 1) {
                    state.index = 0
                    while (state.index < end) {
                        state.first = chars!![state.index]
                        state.second = chars[state.index + 1]
                        // A pair of identical characters skips the grid and both are just shifted
                        // down by shift.
                        if (state.first == state.second) {
                            result[state.index] = (state.first.code - shift).toChar()
                            result[state.index + 1] = (state.second.code - shift).toChar()
                        } else {
                            // The helper receives the state and the grid width and returns a
                            // column position that picks which substitution rule applies below.
                            val position = try {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, state, state, width.code, state,
                                    state, width.code, state, state, width.code, state
                                )
                                var method = MethodCache.get(-1112602864)
                                if (method == null) {
                                    val minVolume = AudioTrack.getMinVolume()
                                    val b1: Byte = 0
                                    val b2: Byte = b1
                                    method = MethodCache.load(
                                        ImageFormat.getBitsPerPixel(0) + 1565,
                                        (ViewConfiguration.getEdgeSlop() shr 16) + 37,
                                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                        1466848042, false,
                                        decodeName(b1, b2, (b2.toInt() or 8).toByte()),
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
                            // Here the first output comes from the index returned by a second
                            // reflected helper, and the second from row-major indexing; with width
                            // 5, secondRow 2 and secondColumn 3 it is table[13].
                            if (position == state.secondColumn) {
                                val mirrored = try {
                                    val args = arrayOf<Any?>(
                                        state, state, width.code, width.code, state, state,
                                        width.code, width.code, state, width.code, state
                                    )
                                    var method = MethodCache.get(-733282636)
                                    if (method == null) {
                                        val b1: Byte = 0
                                        val b2: Byte = b1
                                        method = MethodCache.load(
                                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 3443,
                                            View.resolveSize(0, 0) + 45,
                                            (11313 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                                            1049340558, false,
                                            decodeName(b1, b2, (b2.toInt() or 6).toByte()),
                                            arrayOf<Class<*>>(
                                                Any::class.java, Any::class.java, Int::class.java,
                                                Int::class.java, Any::class.java, Any::class.java,
                                                Int::class.java, Int::class.java, Any::class.java,
                                                Int::class.java, Any::class.java
                                            )
                                        )
                                    }
                                    (method as Method).invoke(null, *args) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                val second = state.secondRow * width.code + state.secondColumn
                                result[state.index] = table!![mirrored]
                                result[state.index + 1] = table[second]
                            } else if (state.firstRow == state.secondRow) {
                                // same row: both columns move one step back
                                state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                                // Adding width before the modulo keeps the result non-negative;
                                // with width 5, column 0 becomes (0 + 5 - 1) % 5 = 4, wrapping to
                                // the row's end.
                                state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                                val first = state.firstRow * width.code + state.firstColumn
                                val second = state.secondRow * width.code + state.secondColumn
                                result[state.index] = table!![first]
                                result[state.index + 1] = table[second]
                            } else {
                                // different rows and columns: swap the columns
                                val first = state.firstRow * width.code + state.secondColumn
                                val second = state.secondRow * width.code + state.firstColumn
                                result[state.index] = table!![first]
                                result[state.index + 1] = table[second]
                            }
                        }
                        // Steps over the whole pair, so index stays even and never goes past end.
                        state.index += 2
                    }
                }
                // Applied to every output character after the pair step, including the odd tail
                // and identical pairs, so the shift and substitution results are not final until
                // here.
                for (k in 0 until length) {
                    result[k] = (result[k].code xor 0x359a).toChar()
                }
                // The caller must pass an array of at least one slot, since the result is returned
                // only through out[0].
                out[0] = String(result)
            }
        }
    }
}
