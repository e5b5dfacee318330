/*
 * Input carries what a capture flow should run: the Actions subclass wraps a ready list of
 * OzAction, and the Request subclass wraps a CaptureRequest whose analysis profiles hold media
 * requests. The base getters branch on the subclass to give the actions, media ids and media
 * metadata, and give empty lists for a plain Input. Each subclass writes itself to a Parcel, and
 * its CREATOR reads the fields back in the same order. Each subclass's toString builds a text
 * prefix from tables held in its companion, using helper methods that MethodCache looks up or
 * loads, then appends the wrapped value.
 */
package com.zenmebex.liveness.sdk.screens

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.ArrayCursor
import com.zenmebex.internal.IndexCursor
import com.zenmebex.internal.MethodCache
import com.zenmebex.liveness.sdk.core.AnalysisProfile
import com.zenmebex.liveness.sdk.core.CaptureRequest
import com.zenmebex.liveness.sdk.core.MediaRequest
import com.zenmebex.liveness.sdk.core.model.OzAction
import java.lang.reflect.Method
import java.util.ArrayList

open class Input : Parcelable {
    /**
     * For Actions the list comes back as stored. For Request it is gathered from every profile's
     * mediaList plus additionalMediaList, kept to one entry per id, cut to ActionMedia, and
     * stripped of entries whose action is null.
     */
    internal val ozActions: List<OzAction>
        get() {
            return when (this) {
                is Actions -> actions
                is Request -> {
                    val mediaRequests = captureRequest.analysisProfileList
                        .flatMap(AnalysisProfile::mediaList)
                        .plus(captureRequest.additionalMediaList)
                        .distinctBy(MediaRequest::id)
                        .filterIsInstance<MediaRequest.ActionMedia>()
                    mediaRequests.mapNotNull(MediaRequest.ActionMedia::action)
                }
                else -> emptyList()
            }
        }

    /**
     * Unlike ozActions, only the profiles' media are read here, and additionalMediaList is left
     * out, so ids of extra media never show up.
     */
    internal val mediaIds: List<String>
        get() {
            return when (this) {
                is Actions -> emptyList()
                is Request -> {
                    val mediaRequests = captureRequest.analysisProfileList
                        .flatMap(AnalysisProfile::mediaList)
                        .distinctBy(MediaRequest::id)
                    // The safe cast turns non-action media into null and mapNotNull drops them, so
                    // the list keeps the deduplicated order.
                    mediaRequests.mapNotNull { (it as? MediaRequest.ActionMedia)?.id }
                }
                else -> emptyList()
            }
        }

    /**
     * Uses the same profile-only source and dedup-then-filter order as mediaIds, so metadata comes
     * out in the same order as the ids.
     */
    internal val mediaMetas: List<Map<String, Any>>
        get() {
            return when (this) {
                is Actions -> emptyList()
                is Request -> {
                    val mediaRequests = captureRequest.analysisProfileList
                        .flatMap(AnalysisProfile::mediaList)
                        .distinctBy(MediaRequest::id)
                        .filterIsInstance<MediaRequest.ActionMedia>()
                    mediaRequests.map(MediaRequest.ActionMedia::mediaMeta)
                }
                else -> emptyList()
            }
        }

    data class Actions(val actions: List<OzAction>) : Input() {
        /**
         * Writes the count first and then each action in list order; createFromParcel reads them
         * back in that order, so the two must change together.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(actions.size)
            actions.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        override fun toString(): String {
            // getDefaultSize with size 0 and an unspecified spec returns 0, so offset is 127.
            val offset = View.getDefaultSize(0, 0) + 127
            val result = arrayOfNulls<Any>(1)
            // Only bytesSource is given, which the bytes branch of decode reads because useBytes
            // is set; the text lands in result[0].
            decode(null, offset, null, "", result)
            // The decoded prefix is interned, then the action list and a closing parenthesis are
            // appended.
            return "${(result[0] as String).intern()}$actions)"
        }

        /**
         * Hash and equality rest on the action list alone, so two Actions with equal lists are
         * interchangeable as keys.
         */
        override fun hashCode(): Int {
            return actions.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Actions) return false

            if (actions != other.actions) return false

            return true
        }

        /**
         * The companion serves as the Parcelable CREATOR and also holds the state that decode and
         * decodeName read. Its init block fills that state on first access to the companion,
         * before any toString call can use it.
         */
        companion object CREATOR : Parcelable.Creator<Actions> {
            private var nameData: ByteArray? = null
            private var nameSeed = 0
            private var encodedTable: CharArray? = null
            private var cipherKey = 0
            private var useChars = false
            private var useBytes = false

            init {
                initNames()
                initStrings()
            }

            /**
             * The count read first sizes the list. A negative count makes the ArrayList
             * constructor throw, and a count larger than the data leaves OzAction reads running
             * past what was written.
             */
            override fun createFromParcel(parcel: Parcel): Actions {
                val size = parcel.readInt()
                val actions = ArrayList<OzAction>(size)
                repeat(size) {
                    actions.add(OzAction.CREATOR.createFromParcel(parcel))
                }
                return Actions(actions)
            }

            override fun newArray(size: Int): Array<Actions?> {
                return arrayOfNulls(size)
            }

            /**
             * decode checks useBytes before useChars and returns from that branch, so with both
             * true the bytes path is the one taken.
             */
            private fun initStrings() {
                encodedTable = charArrayOf()
                cipherKey = 1898751223
                useChars = true
                useBytes = true
            }

            private fun initNames() {
                nameData = byteArrayOf()
                nameSeed = 244
            }

            // Builds the name of a reflectively loaded method from nameData.
            private fun decodeName(first: Int, second: Int, third: Int): String {
                // The output holds 1 - 3 * third bytes. The first byte starts from 116 - second,
                // and each later byte adds the nameData entry starting at index first + 5. Every
                // call here passes third 0, so the loop stores one byte and returns before
                // nameData is indexed.
                var position = first + 4
                val scaled = third * 3
                val data = nameData
                var value = 116 - second
                val out = ByteArray(1 - scaled)
                val last = 0 - scaled
                var index = -1
                // With no nameData, the start value is replaced by position + last; any name
                // longer than one byte would then fail at the non-null assertion.
                if (data == null) {
                    value = position + last
                }
                while (true) {
                    position++
                    index++
                    out[index] = value.toByte()
                    if (index == last) {
                        return String(out, Charsets.ISO_8859_1)
                    }
                    value += data!![position]
                }
            }

            /**
             * Fetches a cached reflective Method by key, loads it on a miss with arguments built
             * from platform values, and calls it statically with the cursor as both arguments. The
             * decode loops only leave when this call moves cursor.index forward.
             */
            private fun advance(cursor: ArrayCursor) {
                try {
                    var method: Any? = MethodCache.lookup(13928228)
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        method = MethodCache.load(
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 3187,
                            (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 43,
                            (9568 - Color.argb(0, 0, 0, 0)).toChar(),
                            -367668450, false, decodeName(-1, 1, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    // Reflection wraps failures from the called method, so the cause is rethrown
                    // to give callers the original exception.
                    throw e.cause ?: e
                }
            }

            // Decodes an obfuscated string into result[0].
            private fun decode(chars: String?, offset: Int, codes: IntArray?, bytesSource: String?, result: Array<Any?>) {
                // bytesSource is read as ISO-8859-1 so each char maps to one byte; chars is split
                // into a char array for the chars branch.
                val bytes = bytesSource?.toByteArray(Charsets.ISO_8859_1)
                val charArray = chars?.toCharArray()
                val cursor = ArrayCursor()
                var table = encodedTable
                // Each table entry is passed through a loaded method into a new array, so
                // encodedTable itself stays unchanged between calls.
                if (table != null) {
                    val decoded = CharArray(table.size)
                    for (index in table.indices) {
                        decoded[index] = try {
                            var method: Any? = MethodCache.lookup(-1689325443)
                            if (method == null) {
                                val length = PointF.length(0.0f, 0.0f)
                                method = MethodCache.load(
                                    (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 4373,
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 45,
                                    (View.resolveSize(0, 0) + 29075).toChar(),
                                    1905239111, false, decodeName(-1, 0, 0),
                                    arrayOf<Class<*>>(Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, table[index].code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    table = decoded
                }
                // The mask comes from cipherKey through another loaded method and is subtracted
                // from every looked-up table char below.
                val mask = try {
                    var method: Any? = MethodCache.lookup(-1695856741)
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        method = MethodCache.load(
                            2075 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                            87 - TextUtils.indexOf("", '0'),
                            (KeyEvent.keyCodeFromString("") + 64399).toChar(),
                            1881805729, false, decodeName(-1, 2, 0),
                            arrayOf<Class<*>>(Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, cipherKey) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Input is read back to front: out[i] uses bytes[n - 1 - i], so with three bytes
                // out[0] comes from bytes[2]. Kotlin bytes are signed, so offset is added before
                // indexing the table.
                if (useBytes) {
                    cursor.length = bytes!!.size
                    val out = CharArray(cursor.length)
                    cursor.index = 0
                    while (cursor.index < cursor.length) {
                        out[cursor.index] =
                            (table!![bytes[cursor.length - 1 - cursor.index] + offset].code - mask).toChar()
                        advance(cursor)
                    }
                    result[0] = String(out)
                    return
                }
                // Same reversed walk over chars, but offset is subtracted from each char code
                // instead of added.
                if (useChars) {
                    cursor.length = charArray!!.size
                    val out = CharArray(cursor.length)
                    cursor.index = 0
                    while (cursor.index < cursor.length) {
                        out[cursor.index] =
                            (table!![charArray[cursor.length - 1 - cursor.index].code - offset].code - mask).toChar()
                        advance(cursor)
                    }
                    result[0] = String(out)
                    return
                }
                // The codes branch steps with a local counter instead of advance, so it does not
                // depend on the loaded cursor method.
                var next = 0
                cursor.length = codes!!.size
                val out = CharArray(cursor.length)
                while (true) {
                    cursor.index = next
                    if (cursor.index >= cursor.length) {
                        break
                    }
                    out[cursor.index] =
                        (table!![codes[cursor.length - 1 - cursor.index] - offset].code - mask).toChar()
                    next = cursor.index + 1
                }
                result[0] = String(out)
            }
        }
    }
    /**
     * Request adds no fields of its own: parceling, equality and hashing all delegate to the
     * wrapped CaptureRequest.
     */
    data class Request(val captureRequest: CaptureRequest) : Input() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            captureRequest.writeToParcel(parcel, flags)
        }

        override fun toString(): String {
            // The decode length, key char and table offset are computed from the signs or results
            // of platform calls instead of being written as constants.
            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
            val length = (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 22
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val key = ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 38884).toChar()
            val offset = TextUtils.getCapsMode("", 0, 0)
            val result = arrayOfNulls<Any>(1)
            decode(length, key, offset, result)
            // As in Actions, the interned prefix is followed by the wrapped value and a closing
            // parenthesis.
            return "${(result[0] as String).intern()}$captureRequest)"
        }

        override fun hashCode(): Int {
            return captureRequest.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Request) return false

            return captureRequest == other.captureRequest
        }

        /**
         * As with Actions, the CREATOR also holds decode state, filled by init on first access to
         * the companion.
         */
        companion object CREATOR: Parcelable.Creator<Request> {
            private var nameData: ByteArray? = null
            private var nameSeed = 0
            private var encodedChars: CharArray? = null
            private var cipherKey = 0L

            init {
                initNames()
                initStrings()
            }

            override fun createFromParcel(parcel: Parcel): Request {
                // Reads back exactly what writeToParcel wrote, since both go through
                // CaptureRequest's own parceling.
                return Request(CaptureRequest.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }

            private fun initStrings() {
                encodedChars = charArrayOf()
                cipherKey = -6004892253699142987L
            }

            private fun initNames() {
                nameData = byteArrayOf()
                nameSeed = 60
            }

            // Builds the name of a reflectively loaded method from nameData.
            private fun decodeName(first: Int, second: Int, third: Int): String {
                // The output holds 4 * first + 1 bytes, starting from 101 - third and adding
                // nameData entries from index 4 * second + 4. Every call here passes first 0, so
                // one byte is stored and nameData is never indexed.
                var position = second * 4 + 4
                var value = 101 - third
                val data = nameData
                val last = first * 4
                val out = ByteArray(last + 1)
                var index = 0
                if (data == null) {
                    value = position + last
                    position++
                }
                while (true) {
                    out[index] = value.toByte()
                    val next = index + 1
                    if (index == last) {
                        return String(out, Charsets.ISO_8859_1)
                    }
                    val delta = data!![position]
                    position++
                    value = delta + value
                    index = next
                }
            }

            /**
             * Works like the Actions advance, with its own cache key and load arguments, and moves
             * an IndexCursor instead.
             */
            private fun advance(cursor: IndexCursor) {
                try {
                    var method: Any? = MethodCache.lookup(1429364011)
                    if (method == null) {
                        method = MethodCache.load(
                            4041 - Gravity.getAbsoluteGravity(0, 0),
                            77 - (android.os.Process.myTid() shr 22),
                            (52131 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                            -1074591471, false, decodeName(0, 0, 3),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Decodes an obfuscated string into result[0].
            private fun decode(length: Int, key: Char, offset: Int, result: Array<Any?>) {
                val cursor = IndexCursor()
                val values = LongArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
                    val encoded = encodedChars!![offset + index]
                    val seed = try {
                        var method: Any? = MethodCache.lookup(-572730255)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            method = MethodCache.load(
                                3188 - TextUtils.indexOf("", "", 0, 0),
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 43,
                                ((ViewConfiguration.getJumpTapTimeout() shr 16) + 9568).toChar(),
                                924680267, false, decodeName(0, 0, 2),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, encoded.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val value = try {
                        var method: Any? = MethodCache.lookup(1318105616)
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val complexToFloat = TypedValue.complexToFloat(0)
                            method = MethodCache.load(
                                (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 4118,
                                (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 45,
                                ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 19123).toChar(),
                                -1538136534, false, decodeName(0, 0, 0),
                                arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java, Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, seed, index.toLong(), cipherKey, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[index] = value
                    advance(cursor)
                }
                val chars = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    // toInt then toChar keeps only the low 16 bits of each computed value.
                    chars[cursor.index] = values[cursor.index].toInt().toChar()
                    advance(cursor)
                }
                result[0] = String(chars)
            }
        }
    }
    /**
     * The base class writes a single int, and its CREATOR reads that int and discards it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    /**
     * 0 tells the Parcel framework that no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR:Parcelable.Creator<Input> {
        /**
         * This always returns a fresh plain Input, whose getters all give empty lists.
         */
        override fun createFromParcel(parcel: Parcel): Input {
            parcel.readInt()
            return Input()
        }

        override fun newArray(size: Int): Array<Input?> {
            return arrayOfNulls(size)
        }
    }

}
