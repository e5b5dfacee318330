/*
 * Runs as a one-argument suspend lambda that adds a single media item to a package being written.
 * It picks an entry-name prefix from the media type, builds a metadata string, and writes two
 * entries: the media file and the metadata bytes. It then records a timestamp and, when asked, the
 * file name and a lossless frame on the shared writer. `create` copies the captured arguments into
 * a fresh instance bound to a new completion, and `invoke` runs it through `createAndRun`. Every
 * fixed string used here comes from `decode` in the companion. `decode` rebuilds it from a
 * character table whose entries are mapped through methods looked up reflectively via
 * `MethodCache`.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "DIVISION_BY_ZERO", "UNUSED_VARIABLE", "DEPRECATION")

package com.zenmebex.internal

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import java.lang.reflect.Method
import java.util.Date
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * The constructor values are captured once and reused by `create`. Arity 1 with `Function1` lets
 * callers start the body by passing only a completion continuation.
 */
internal class AddMediaToPackage(
    private val media: OzAbstractMedia?,
    private val includeExtraMetadata: Boolean,
    private val writer: MediaPackageWriter,
    private val registerMediaName: Boolean,
    private val addLosslessFrame: Boolean,
    continuation: Continuation<*>?
) : SuspendLambda(1, continuation as Continuation<Any?>?), Function1<Any?, Any?> {

    /**
     * The body runs only while this is 0, and nothing shown sets it to another value. Any other
     * value skips the body and ends in the `IllegalStateException` at the end of `invokeSuspend`.
     */
    private var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val unusedParity = 2 % 2
        if (label == 0) {
            // Rethrows the exception held by a failed `Result` before anything is written.
            result.throwOnFailure()
            val media = this.media
            // A null media writes nothing. The method returns `Unit`, except when the counter sum
            // is odd, in which case it throws `NullPointerException`.
            if (media == null) {
                val next = branchCounterB + 41
                branchCounterA = next % 128
                if (next % 2 != 0) {
                    throw NullPointerException()
                }
                return Unit
            }
            val fileName = media.mediaName
            // Drops only the last extension: "clip.mp4" gives "clip", "a.b.jpg" gives "a.b", and a
            // name with no dot is kept whole. This base name keys the timestamp list, the frame
            // and the metadata entry name.
            val baseName = fileName.substringBeforeLast('.')
            // Entry name prefix depends on the media type
            val prefix: String = when (media.mediaType) {
                // Each branch computes a key and a length from platform calls and has `decode`
                // produce that many characters. `decode` returns nothing and writes its string
                // into the one-slot `out` array, which is then cast and interned.
                MediaType.PHOTO -> {
                    val key = (View.resolveSize(0, 0) + 10).toByte()
                    val length = 5 - ExpandableListView.getPackedPositionChild(0L)
                    val out = arrayOfNulls<Any>(1)
                    decode(key, length, "", out)
                    (out[0] as String).intern()
                }
                MediaType.VIDEO -> {
                    val key = (79 - MotionEvent.axisFromString("")).toByte()
                    val length = (ViewConfiguration.getScrollBarSize() shr 8) + 6
                    val out = arrayOfNulls<Any>(1)
                    decode(key, length, "", out)
                    (out[0] as String).intern()
                }
                MediaType.DOCUMENT -> {
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val key = ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 42).toByte()
                    val length = 8 - android.os.Process.getGidForName("")
                    val out = arrayOfNulls<Any>(1)
                    decode(key, length, "", out)
                    (out[0] as String).intern()
                }
                // This prefix is later combined with the base name plus a decoded suffix rather
                // than with the full file name.
                MediaType.SHOT_SET -> {
                    val key = (39 - (android.os.Process.myTid() shr 22)).toByte()
                    val length = 8 - ExpandableListView.getPackedPositionType(0L)
                    val out = arrayOfNulls<Any>(1)
                    decode(key, length, "", out)
                    val decoded = (out[0] as String).intern()
                    val next = branchCounterA + 91
                    branchCounterB = next % 128
                    val parity = next % 2
                    decoded
                }
            }
            val metadataFlag = includeExtraMetadata
            val internalMetaData = media.internalMetaData
            val iat = media.iat
            val timestamp: Long
            // A media-supplied `iat` wins; only when it is null is the current time converted
            // through `DateConverter`.
            if (iat != null) {
                timestamp = iat
                val next = branchCounterA + 97
                branchCounterB = next % 128
                val parity = next % 2
            } else {
                timestamp = DateConverter.toTimestamp(Date())
            }
            // The flag, internal metadata, chosen timestamp and source type and details are
            // combined into one string, written below as the metadata entry.
            val metadata = MediaMetadataSerializer.serialize(
                metadataFlag, internalMetaData, timestamp,
                media.mediaSource.sourceType,
                media.mediaSource.sourceDetails
            )
            // Shot sets are stored under prefix + base name + decoded suffix, so their own
            // extension is replaced. Every other type keeps its full name: prefix P and "clip.mp4"
            // give "Pclip.mp4".
            if (media.mediaType == MediaType.SHOT_SET) {
                val writer = this.writer
                val key = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toByte()
                val length = 6 - TextUtils.indexOf("", "", 0, 0)
                val out = arrayOfNulls<Any>(1)
                decode(key, length, "", out)
                MediaPackageWriter.writeFileEntry(
                    writer, 256, prefix + baseName + (out[0] as String).intern(),
                    media.mediaSource.file
                )
            } else {
                MediaPackageWriter.writeFileEntry(this.writer, 256, prefix + fileName, media.mediaSource.file)
            }
            // The list for a base name is created on first use and grows by one wall-clock reading
            // per call. Two media whose names differ only in extension therefore share one list.
            this.writer.mediaTimestamps().getOrPut(baseName) { ArrayList() }.add(System.currentTimeMillis())
            if (registerMediaName) {
                val next = branchCounterA + 7
                branchCounterB = next % 128
                val parity = next % 2
                // The full file name, extension included, is recorded only when
                // `registerMediaName` is set.
                MediaPackageWriter.addedMediaNames(this.writer).add(fileName)
            }
            // The metadata entry name is a decoded prefix, the base name and a decoded suffix. It
            // never includes the media's own extension.
            val metaKey = (61 - View.MeasureSpec.getSize(0)).toByte()
            val metaLength = -16777212 - Color.rgb(0, 0, 0)
            val metaOut = arrayOfNulls<Any>(1)
            decode(metaKey, metaLength, "", metaOut)
            val metaPrefix = (metaOut[0] as String).intern()
            val suffixKey = (View.MeasureSpec.makeMeasureSpec(0, 0) + 73).toByte()
            val suffixLength = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 7
            val suffixOut = arrayOfNulls<Any>(1)
            decode(suffixKey, suffixLength, "", suffixOut)
            val metaEntryName = metaPrefix + baseName + (suffixOut[0] as String).intern()
            val writer = this.writer
            // The metadata string is stored as UTF-8 bytes.
            val bytes = metadata.toByteArray(Charsets.UTF_8)
            MediaPackageWriter.writeBytesEntry(writer, 112, metaEntryName, bytes)
            // Frame extraction runs only when requested, after both entries are written, and the
            // frame is filed under the base name.
            if (addLosslessFrame) {
                MediaPackageWriter.addFrame(this.writer, baseName, media.extractLosslessFrame())
            }
            val unit = Unit
            val last = branchCounterA + 55
            branchCounterB = last % 128
            val lastParity = last % 2
            return unit
        }
        // Reached only when `label` is not 0, so a resumed or reused instance fails with a decoded
        // message instead of writing twice.
        val key = (ViewConfiguration.getScrollDefaultDelay() shr 16).toByte()
        val length = View.getDefaultSize(0, 0) + 47
        val out = arrayOfNulls<Any>(1)
        decode(key, length, "", out)
        throw IllegalStateException((out[0] as String).intern())
    }

    /**
     * Builds a new instance with the same captured values and the given completion. Each run
     * therefore starts from its own `label` of 0 rather than reusing this object's state.
     */
    override fun create(completion: Continuation<*>): Continuation<Unit> {
        val unusedParity = 2 % 2
        val continuation = AddMediaToPackage(
            media, includeExtraMetadata, writer, registerMediaName, addLosslessFrame, completion
        ) as Continuation<Unit>
        val next = branchCounterB + 7
        branchCounterA = next % 128
        if (next % 2 != 0) {
            val unusedQuotient = 91 / 0
        }
        return continuation
    }

    /**
     * Both parity branches start the body with `Result.success(Unit)`. The body never suspends, so
     * its return value is the final result.
     */
    private fun createAndRun(continuation: Continuation<Unit>): Any? {
        val unusedParity = 2 % 2
        val next = branchCounterB + 35
        branchCounterA = next % 128
        val parity = next % 2
        val lambda = create(continuation) as AddMediaToPackage
        val result: Any?
        if (parity != 0) {
            result = lambda.invokeSuspend(Result.success(Unit))
            val unusedQuotient = 85 / 0
        } else {
            result = lambda.invokeSuspend(Result.success(Unit))
        }
        val after = branchCounterB + 83
        branchCounterA = after % 128
        if (after % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * The single argument must be a `Continuation`; anything else fails the cast with
     * `ClassCastException`.
     */
    override fun invoke(p1: Any?): Any? {
        val unusedParity = 2 % 2
        val next = branchCounterA + 33
        branchCounterB = next % 128
        val parity = next % 2
        val result = createAndRun(p1 as Continuation<Unit>)
        val after = branchCounterB + 121
        branchCounterA = after % 128
        if (after % 2 != 0) {
            val unusedQuotient = 11 / 0
        }
        return result
    }

    companion object {
        /**
         * Byte table read by `methodName`, set to an empty array by `initNameBytes`.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * These four counters are shared static state, changed on most branches across all
         * instances. Their only use is the parity checks that choose between branches.
         */
        private var decodeCounterA = 0
        private var decodeCounterB = 0
        private var branchCounterA = 0
        private var branchCounterB = 0
        /**
         * Table characters used by `decode`. Each is passed through a reflectively found
         * int-to-char method before use.
         */
        private var encodedAlphabet: CharArray? = null
        /**
         * Passed through the same reflective method to give the table's column count.
         */
        private var encodedWidth = '\u0000'

        /**
         * The companion initializer fills the tables before the class can call `decode` or
         * `methodName`.
         */
        init {
            initNameBytes()
            decodeCounterA = 0
            decodeCounterB = 1
            branchCounterA = 0
            branchCounterB = 1
            encodedAlphabet = charArrayOf()
            encodedWidth = '\u1347'
        }

        // Decodes an obfuscated string: character pairs are substituted through a square
        // character table, an odd last character is shifted by the key, and every character
        // is finally XOR-ed with 0x359a.
        private fun decode(key: Byte, length: Int, encoded: String?, out: Array<Any?>) {
            val unusedParity = 2 % 2
            // A null encoded string leaves `chars` null, and any later read through `!!` then
            // throws `NullPointerException`.
            val chars: CharArray?
            if (encoded != null) {
                val next = decodeCounterA + 79
                decodeCounterB = next % 128
                val parity = next % 2
                chars = encoded.toCharArray()
            } else {
                chars = null
            }
            // The state object is passed by reference into the reflective calls below. Its row and
            // column fields are read right after those calls.
            val state = CipherState()
            var alphabet = encodedAlphabet
            // Maps every table character through the cached method; an empty table gives an empty
            // mapped table.
            if (alphabet != null) {
                val size = alphabet.size
                val decodedAlphabet = CharArray(size)
                for (i in 0 until size) {
                    val next = decodeCounterB + 61
                    decodeCounterA = next % 128
                    val parity = next % 2
                    val c = alphabet[i]
                    val value: Char = try {
                        val args = arrayOf<Any?>(c.code)
                        // Methods are cached under an int id, and on a miss `resolve` finds one
                        // from the computed values and parameter types. `invoke` with a null
                        // receiver calls it as a static method.
                        var method: Any? = MethodCache.lookup(1934443532)
                        if (method == null) {
                            val first = 4652 - ExpandableListView.getPackedPositionGroup(0L)
                            val second = 40 - (ViewConfiguration.getEdgeSlop() shr 16)
                            val third = TextUtils.getTrimmedLength("").toChar()
                            val zero = 0.toByte()
                            val zeroCopy = zero
                            method = MethodCache.resolve(
                                first, second, third, -1718874058, false,
                                methodName(zero.toInt(), zeroCopy.toInt(), zeroCopy),
                                arrayOf<Class<*>>(Integer.TYPE)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause of a reflective failure, so callers see the
                        // underlying exception rather than its wrapper.
                        throw e.cause ?: e
                    }
                    decodedAlphabet[i] = value
                }
                alphabet = decodedAlphabet
            }
            val width = encodedWidth
            // The mapped width is the column count. A cell's index is row × columns + column: with
            // 5 columns, row 2 and column 3 give 13.
            val columns: Char = try {
                val args = arrayOf<Any?>(width.code)
                var method: Any? = MethodCache.lookup(1934443532)
                if (method == null) {
                    val first = 4652 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                    val second = 40 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    val third = Color.green(0).toChar()
                    val zero = 0.toByte()
                    val zeroCopy = zero
                    method = MethodCache.resolve(
                        first, second, third, -1718874058, false,
                        methodName(zero.toInt(), zeroCopy.toInt(), zeroCopy),
                        arrayOf<Class<*>>(Integer.TYPE)
                    )
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val decoded = CharArray(length)
            val pairEnd: Int
            // With an odd length, the last character is decoded alone by subtracting the key. For
            // length 5, pairs 0–1 and 2–3 go through the table and character 4 is shifted.
            if (length % 2 != 0) {
                val next = decodeCounterA + 115
                decodeCounterB = next % 128
                val parity = next % 2
                pairEnd = length - 1
                decoded[pairEnd] = chars!![pairEnd] - key.toInt()
            } else {
                pairEnd = length
            }
            // At least two characters are needed before any pair is processed.
            if (pairEnd > 1) {
                state.index = 0
                while (state.index < pairEnd) {
                    val next = decodeCounterA + 85
                    decodeCounterB = next % 128
                    val samePair: Boolean
                    if (next % 2 == 0) {
                        state.firstChar = chars!![state.index]
                        state.secondChar = chars[state.index % 0]
                        samePair = state.firstChar == state.secondChar
                    } else {
                        state.firstChar = chars!![state.index]
                        state.secondChar = chars[state.index + 1]
                        samePair = state.firstChar == state.secondChar
                    }
                    // Equal characters skip the table and are each shifted by the key: key 3 turns
                    // 'g','g' into 'd','d'.
                    if (samePair) {
                        val shift = decodeCounterA + 111
                        decodeCounterB = shift % 128
                        val shiftParity = shift % 2
                        decoded[state.index] = state.firstChar - key.toInt()
                        decoded[state.index + 1] = state.secondChar - key.toInt()
                        val after = decodeCounterB + 109
                        decodeCounterA = after % 128
                        val afterParity = after % 2
                    } else {
                        // Locates both characters of the pair in the table
                        val column: Int = try {
                            val args = arrayOfNulls<Any>(13)
                            args[12] = state
                            args[11] = columns.code
                            args[10] = state
                            args[9] = state
                            args[8] = columns.code
                            args[7] = state
                            args[6] = state
                            args[5] = columns.code
                            args[4] = state
                            args[3] = state
                            args[2] = columns.code
                            args[1] = state
                            args[0] = state
                            // The 13 arguments alternate the state object and the column count, in
                            // the order of the parameter types passed to `resolve`. The returned
                            // int is compared with the second character's column.
                            var method: Any? = MethodCache.lookup(-1112602864)
                            if (method == null) {
                                val first = ExpandableListView.getPackedPositionChild(0L) + 1565
                                val second = KeyEvent.keyCodeFromString("") + 37
                                val maxVolume = AudioTrack.getMaxVolume()
                                val third = (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                                val zero = 0.toByte()
                                val zeroCopy = zero
                                method = MethodCache.resolve(
                                    first, second, third, 1466848042, false,
                                    methodName(zero.toInt(), zeroCopy.toInt(), (zeroCopy + 1).toByte()),
                                    arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, Integer.TYPE, Any::class.java,
                                        Any::class.java, Integer.TYPE, Any::class.java, Any::class.java, Integer.TYPE,
                                        Any::class.java, Any::class.java, Integer.TYPE, Any::class.java
                                    )
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // In the shared-column case, the first index comes from another reflective
                        // call. The second is computed directly from the second character's row
                        // and column.
                        if (column == state.secondColumn) {
                            // Both characters share a column
                            val firstIndex: Int = try {
                                val args = arrayOfNulls<Any>(11)
                                args[10] = state
                                args[9] = columns.code
                                args[8] = state
                                args[7] = columns.code
                                args[6] = columns.code
                                args[5] = state
                                args[4] = state
                                args[3] = columns.code
                                args[2] = columns.code
                                args[1] = state
                                args[0] = state
                                var method: Any? = MethodCache.lookup(-733282636)
                                if (method == null) {
                                    val first = 3443 - Color.green(0)
                                    val second = 45 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                    val complexToFloat = TypedValue.complexToFloat(0)
                                    val third = (11314 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar()
                                    val zero = 0.toByte()
                                    method = MethodCache.resolve(
                                        first, second, third, 1049340558, false,
                                        methodName(zero.toInt(), zero.toInt(), nameBytes!![0]),
                                        arrayOf<Class<*>>(
                                            Any::class.java, Any::class.java, Integer.TYPE, Integer.TYPE,
                                            Any::class.java, Any::class.java, Integer.TYPE, Integer.TYPE, Any::class.java,
                                            Integer.TYPE, Any::class.java
                                        )
                                    )
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * columns.code + state.secondColumn
                            decoded[state.index] = alphabet!![firstIndex]
                            decoded[state.index + 1] = alphabet[secondIndex]
                        } else if (state.firstRow == state.secondRow) {
                            // Both characters share a row: step one column back
                            state.firstColumn = (state.firstColumn + columns.code - 1) % columns.code
                            // The step back wraps around: with 5 columns, column 0 becomes (0 + 5
                            // − 1) % 5 = 4 and column 3 becomes 2.
                            state.secondColumn = (state.secondColumn + columns.code - 1) % columns.code
                            val firstIndex = state.firstRow * columns.code + state.firstColumn
                            val secondIndex = state.secondRow * columns.code + state.secondColumn
                            decoded[state.index] = alphabet!![firstIndex]
                            decoded[state.index + 1] = alphabet[secondIndex]
                        } else {
                            // Rectangle: swap the columns
                            val firstIndex = state.firstRow * columns.code + state.secondColumn
                            // Each character keeps its row and takes the other's column. With 5
                            // columns, (1,0) and (3,4) give indices 1×5+4 = 9 and 3×5+0 = 15.
                            val secondIndex = state.secondRow * columns.code + state.firstColumn
                            decoded[state.index] = alphabet!![firstIndex]
                            decoded[state.index + 1] = alphabet[secondIndex]
                        }
                    }
                    // Advances past the pair just written. An odd tail was already filled before
                    // the loop.
                    state.index += 2
                }
            }
            for (i in 0 until length) {
                // The XOR runs over all `length` characters, so table lookups and key shifts both
                // give intermediate values, not final text.
                decoded[i] = (decoded[i].code xor 0x359a).toChar()
            }
            // The result leaves only through `out[0]`; callers read and cast that slot.
            out[0] = String(decoded)
        }

        // Builds a reflective method name from the name byte table
        private fun methodName(offset: Int, count: Int, base: Byte): String {
            // Starts from base × 2 + 107 and emits `count` × 4 + 1 bytes. Each emitted byte is the
            // running value, then the next table byte is added. With `count` 0, as in every call
            // shown, the loop stores one byte and returns before reading the table.
            var value = base * 2 + 107
            val last = count * 4
            val data = nameBytes
            var position = 4 - offset * 2
            val result = ByteArray(last + 1)
            var index = -1
            // With no table, the start value and read position are both moved before the loop.
            if (data == null) {
                value += last
                position++
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                value += data!![position]
                position++
            }
        }

        /**
         * Called from the companion initializer; it replaces the name table with an empty array
         * and sets `nameSeed` to 12.
         */
        internal fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 12
        }
    }
}
