/*
 * Holds one camera's characteristics (lens facing, resolutions, view angles, focal lengths, sensor
 * size, focus, frame-rate, exposure and white-balance data) under the JSON names given by
 * @SerializedName. toString builds its text by joining each field with a label placed before it.
 * Each label comes from decryptWithKey or decryptWithByteKey, which write their decoded text into
 * a one-element array that toString then casts and interns. Both decoders get helper methods from
 * ReflectionCache and use buildKeyString to supply the member-name argument for those lookups. The
 * companion's counters are static, so toString, hashCode and equals on every instance read and
 * step the same values modulo 128.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.SizeF
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Every property except focalLengths is nullable. Because focalLengths is never null, hashCode and
 * equals use it directly with no null branch. The data-class toString, hashCode and equals are all
 * overridden below, so the behaviour of each comes from this file.
 */
internal data class CameraCharacteristicsInfo(
    @SerializedName("lens_facing") private val lensFacing: String?,
    @SerializedName("resolutions") private val resolutions: List<String>?,
    @SerializedName("view_angles") private val viewAngles: List<CameraSpecs.Lens.Optics.FieldOfView>?,
    @SerializedName("focal_lengths") private val focalLengths: List<Float>,
    @SerializedName("sensor_size") private val sensorSize: SizeF?,
    @SerializedName("missing_camera_characteristics") private val missingCameraCharacteristics: List<String>?,
    @SerializedName("focus_modes") private val focusModes: List<Int>?,
    @SerializedName("frame_rate_range") private val frameRateRange: ValueRange<Int>?,
    @SerializedName("exposure_compensation_range_offset") private val exposureCompensationRangeOffset: ABFlags?,
    @SerializedName("exposure_time_range") private val exposureTimeRange: ValueRange<Long>?,
    @SerializedName("white_balance_modes") private val whiteBalanceModes: List<Int>?
) {

    /**
     * Private and static, so all instances share the state below. The decode routines read and
     * step decryptCounter and decryptCounterAlt. toString, hashCode and equals step callCounter
     * and callCounterAlt. Each step is reduced with % 128, so these values stay in 0..127.
     */
    private companion object {
        private var decryptCounter: Int = 0
        private var decryptCounterAlt: Int = 1
        private var callCounter: Int = 0
        private var callCounterAlt: Int = 1
        /**
         * decryptWithKey XORs this with a fixed constant to seed StreamCipherState.expand. It also
         * passes the raw value to the helper that decodes each character.
         */
        private var key: Long = -3952999574887882299L
        /**
         * decryptWithByteKey uses this as the grid alphabet. It first maps every entry through a
         * reflected helper into a new array, and leaves this array unchanged. When it is null, the
         * mapping step is skipped.
         */
        private var table: CharArray? = charArrayOf()
        /**
         * decryptWithByteKey maps this through the same helper as the alphabet. The result is the
         * grid width that turns a row and column into row * width + column.
         */
        private var fillChar: Char = '\u1347'
        /**
         * buildKeyString adds these bytes one after another to form each next character. Its size
         * also becomes the seed byte in the lookups inside decryptWithByteKey.
         */
        private val keyBytes: ByteArray? = byteArrayOf()
        /**
         * Callers mask or shift this value to derive seed bytes, for example keyOffset and 2 or
         * keyOffset ushr 2.
         */
        private val keyOffset: Int = 47

        // Builds a member name from the key bytes; each character is a running sum over the bytes.
        private fun buildKeyString(seed: Int, length: Short, offset: Byte): String {
            // The result holds length * 4 + 1 bytes. It starts at 111 - seed, and each later byte
            // adds keyBytes[offset + 5], keyBytes[offset + 6] and so on to the running value.
            val last = length * 4
            var index = offset + 4
            var value = 111 - seed
            val bytes = keyBytes
            val result = ByteArray(last + 1)
            var position: Int
            // Both branches start writing at position 0. Only the null case first adds last to the
            // starting value.
            if (bytes == null) {
                value = last + value
                position = 0
            } else {
                position = 0
            }
            // Example: seed 0, length 0 and offset -1 give last = 0. The single byte 111 is
            // written and the loop returns at position 0, so keyBytes is never indexed.
            while (true) {
                result[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    // This String(byte[], hibyte) constructor uses each byte as the low byte of a
                    // char with high byte 0, so bytes map to chars 0..255.
                    return java.lang.String(result, 0).toString()
                }
                index++
                value += bytes!![index]
                position = next
            }
        }

        // Decodes a digraph-encoded literal over the character table; the text is stored in result[0].
        private fun decryptWithByteKey(length: Int, encoded: String, shift: Byte, result: Array<Any?>) {
            val counter = decryptCounter + 55
            decryptCounterAlt = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            // The state object carries the position and current pair. Its row and column fields
            // are read after the reflected call that returns the column.
            val chars = encoded.toCharArray()
            val state = PairCipherState()
            var alphabet = table
            // Builds the mapped copy one char at a time through a single-int helper. alphabet then
            // points at the copy.
            if (alphabet != null) {
                val step = decryptCounter + 63
                decryptCounterAlt = step % 128
                val size = alphabet.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val c = alphabet[i]
                    val mappedChar: Char
                    try {
                        // lookup returns null until the member is available. In that case
                        // resolveMember gets arguments computed from platform calls. Here
                        // complexToFloat(0) is 0, so first is 4652, and getDefaultSize(0, 0)
                        // returns 0, so marker is char 0.
                        var method = ReflectionCache.lookup(1934443532)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val first = 4652 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                            val second = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 40
                            val marker = View.getDefaultSize(0, 0).toChar()
                            val seed = keyBytes!!.size.toByte()
                            val count = (seed - 4).toByte()
                            method = ReflectionCache.resolveMember(
                                first,
                                second,
                                marker,
                                -1718874058,
                                false,
                                buildKeyString(seed.toInt(), count.toShort(), (count - 1).toByte()),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        // The helper is static (null receiver). It takes the char code and returns
                        // the replacement Char.
                        mappedChar = (method as Method).invoke(null, c.code) as Char
                    } catch (err: Throwable) {
                        // Unwraps the reflection wrapper so that the helper's own exception
                        // reaches the caller.
                        throw err.cause ?: err
                    }
                    mapped[i] = mappedChar
                }
                alphabet = mapped
            }
            val fill = fillChar
            val width: Char
            try {
                // Looks up the same id as the alphabet mapping. With both lookups,
                // TextUtils.indexOf on an empty string yields -1, which gives second = 40, and
                // Color.blue(0) gives marker 0.
                var method = ReflectionCache.lookup(1934443532)
                if (method == null) {
                    val first = 4652 - (android.os.Process.myTid() shr 22)
                    val second = 39 - TextUtils.indexOf("", '0', 0, 0)
                    val marker = Color.blue(0).toChar()
                    val seed = keyBytes!!.size.toByte()
                    val count = (seed - 4).toByte()
                    method = ReflectionCache.resolveMember(
                        first,
                        second,
                        marker,
                        -1718874058,
                        false,
                        buildKeyString(seed.toInt(), count.toShort(), (count - 1).toByte()),
                        arrayOf<Class<*>>(Int::class.java)
                    )
                }
                // The width is the mapped fillChar's code and serves as the column count for every
                // index computed below.
                width = (method as Method).invoke(null, fill.code) as Char
            } catch (err: Throwable) {
                throw err.cause ?: err
            }
            val output = CharArray(length)
            val pairEnd: Int
            // An odd length leaves one char without a partner. Only that char is decoded by
            // subtracting shift, and the pairs stop before it. Example: length 5 gives pairEnd 4
            // and output[4] = chars[4] - shift.
            if (length % 2 != 0) {
                val odd = decryptCounterAlt + 9
                decryptCounter = odd % 128
                pairEnd = length - 1
                output[pairEnd] = (chars[pairEnd].code - shift).toChar()
            } else {
                pairEnd = length
            }
            if (pairEnd > 1) {
                val start = decryptCounter + 107
                decryptCounterAlt = start % 128
                state.position = 0
                // Walks the pairs two chars at a time up to pairEnd. state.position is shared with
                // the reflected helpers through state.
                while (state.position < pairEnd) {
                    val step = decryptCounterAlt + 7
                    decryptCounter = step % 128
                    // When the step value is odd, both halves take the same char, so the
                    // equal-pair branch below decodes it.
                    if (step % 2 != 0) {
                        state.first = chars[state.position]
                        state.second = chars[state.position]
                    } else {
                        state.first = chars[state.position]
                        state.second = chars[state.position + 1]
                    }
                    // Equal chars skip the grid: each is decoded only by subtracting shift.
                    if (state.first == state.second) {
                        output[state.position] = (state.first.code - shift).toChar()
                        output[state.position + 1] = (state.second.code - shift).toChar()
                    } else {
                        val column: Int
                        try {
                            // A 13-argument helper receives state and width and returns a column.
                            // The code compares that column with state.secondColumn to pick one of
                            // three cases.
                            var method = ReflectionCache.lookup(-1112602864)
                            if (method == null) {
                                val timeout = ViewConfiguration.getZoomControlsTimeout()
                                val first = timeout.compareTo(0L) + 1563
                                val second = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 37
                                val timeoutAgain = ViewConfiguration.getZoomControlsTimeout()
                                val marker = (timeoutAgain.compareTo(0L) - 1).toChar()
                                val seed = (keyOffset and 2).toByte()
                                val count = (seed - 2).toByte()
                                method = ReflectionCache.resolveMember(
                                    first,
                                    second,
                                    marker,
                                    1466848042,
                                    false,
                                    buildKeyString(seed.toInt(), count.toShort(), (count - 1).toByte()),
                                    arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, Int::class.java, Any::class.java,
                                        Any::class.java, Int::class.java, Any::class.java, Any::class.java, Int::class.java,
                                        Any::class.java, Any::class.java, Int::class.java, Any::class.java
                                    )
                                )
                            }
                            column = (method as Method).invoke(
                                null, state, state, width.code, state, state, width.code, state,
                                state, width.code, state, state, width.code, state
                            ) as Int
                        } catch (err: Throwable) {
                            throw err.cause ?: err
                        }
                        // Same column: the first index comes from another reflected helper, and
                        // the second is computed directly. Example: width 5, secondRow 2 and
                        // secondColumn 3 give index 13.
                        if (column == state.secondColumn) {
                            val same = decryptCounterAlt + 117
                            decryptCounter = same % 128
                            val firstIndex: Int
                            try {
                                var method = ReflectionCache.lookup(-733282636)
                                if (method == null) {
                                    // MeasureSpec.makeMeasureSpec(0, 0) is 0, so first is 3443.
                                    // seed and count are both 0, so buildKeyString returns its
                                    // one-byte result.
                                    val first = View.MeasureSpec.makeMeasureSpec(0, 0) + 3443
                                    val second = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 45
                                    val marker = (11314 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                                    val seed = 0.toByte()
                                    val count = seed
                                    method = ReflectionCache.resolveMember(
                                        first,
                                        second,
                                        marker,
                                        1049340558,
                                        false,
                                        buildKeyString(seed.toInt(), count.toShort(), (count - 1).toByte()),
                                        arrayOf<Class<*>>(
                                            Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                            Any::class.java, Any::class.java, Int::class.java, Int::class.java, Any::class.java,
                                            Int::class.java, Any::class.java
                                        )
                                    )
                                }
                                firstIndex = (method as Method).invoke(
                                    null, state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state
                                ) as Int
                            } catch (err: Throwable) {
                                throw err.cause ?: err
                            }
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            output[state.position] = alphabet!![firstIndex]
                            output[state.position + 1] = alphabet[secondIndex]
                        } else if (state.firstRow == state.secondRow) {
                            // Same row: each column moves one step left with wraparound. Adding
                            // width - 1 keeps the value non-negative. Example: width 5 and column
                            // 0 give (0 + 4) % 5 = 4.
                            state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                            state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                            val firstIndex = state.firstRow * width.code + state.firstColumn
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            output[state.position] = alphabet!![firstIndex]
                            output[state.position + 1] = alphabet[secondIndex]
                        } else {
                            // Otherwise the columns swap. Example: width 5, first at row 1 column
                            // 2 and second at row 3 column 0 give indices 1 * 5 + 0 = 5 and 3 * 5
                            // + 2 = 17.
                            val firstIndex = state.firstRow * width.code + state.secondColumn
                            val secondIndex = state.secondRow * width.code + state.firstColumn
                            output[state.position] = alphabet!![firstIndex]
                            output[state.position + 1] = alphabet[secondIndex]
                        }
                    }
                    state.position += 2
                }
            }
            // The XOR is applied last and to every position, including an odd trailing char. So
            // the grid and shift work on values that are still XORed.
            for (i in 0 until length) {
                output[i] = (output[i].code xor 0x359a).toChar()
            }
            result[0] = String(output)
        }

        // Decodes a key-stream encoded literal; the text after the four-char header is stored in result[0].
        private fun decryptWithKey(encoded: String, seed: Int, result: Array<Any?>) {
            val counter = decryptCounterAlt + 121
            decryptCounter = counter % 128
            if (counter % 2 != 0) {
                val trap = 12 / 0
            }
            val chars = encoded.toCharArray()
            // The loop below never increments cursor.index itself. The reflected helper that
            // receives cursor at the end of each pass must advance it, or the loop would not end.
            val cursor = StreamCipherState()
            // expand turns the encoded chars into a working array. The first four entries act as a
            // header that later positions are XORed with.
            val decoded = StreamCipherState.expand(key xor -0x131ba268a21252ceL, chars, seed)
            cursor.index = 4
            while (cursor.index < decoded.size) {
                val step = decryptCounterAlt + 29
                decryptCounter = step % 128
                // offset counts from the first char after the header, so index 4 gets offset 0.
                cursor.offset = cursor.index - 4
                val index = cursor.index
                // Each char is XORed with the header entry at index % 4. Example: index 6 uses
                // decoded[2]. Because index starts at 4, the header entries are never overwritten.
                val mixed = (decoded[cursor.index].code xor decoded[cursor.index % 4].code).toLong()
                val offset = cursor.offset.toLong()
                val currentKey = key
                val decodedChar: Char
                try {
                    var method = ReflectionCache.lookup(408957760)
                    if (method == null) {
                        // TextUtils.indexOf("", "", 0, 0) is 0 and Color.red(0) is 0, so first is
                        // 3402 and marker is char 47621.
                        val first = 3402 - TextUtils.indexOf("", "", 0, 0)
                        val second = 41 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        val marker = (47621 - Color.red(0)).toChar()
                        val flag = (keyOffset and 0x1e).toByte()
                        val zero = 0.toByte()
                        method = ReflectionCache.resolveMember(
                            first,
                            second,
                            marker,
                            -224303238,
                            false,
                            buildKeyString(flag.toInt(), zero.toShort(), (zero - 1).toByte()),
                            arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java)
                        )
                    }
                    // The helper combines the mixed value, the position offset and the current key
                    // into one Char. That Char replaces the entry in place.
                    decodedChar = (method as Method).invoke(null, mixed, offset, currentKey) as Char
                } catch (err: Throwable) {
                    throw err.cause ?: err
                }
                decoded[index] = decodedChar
                try {
                    var method = ReflectionCache.lookup(359448991)
                    if (method == null) {
                        // View.resolveSize(0, 0) returns 0, so first is 4204.
                        val first = 4204 - View.resolveSize(0, 0)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val second = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 36
                        val marker = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                        val flag = (keyOffset ushr 2).toByte()
                        val zero = 0.toByte()
                        method = ReflectionCache.resolveMember(
                            first,
                            second,
                            marker,
                            -5401179,
                            false,
                            buildKeyString(flag.toInt(), zero.toShort(), (zero - 1).toByte()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (err: Throwable) {
                    throw err.cause ?: err
                }
            }
            // Drops the four header chars and keeps everything after them.
            val text = String(decoded, 4, decoded.size - 4)
            val done = decryptCounter + 23
            decryptCounterAlt = done % 128
            result[0] = text
        }
    }

    override fun toString(): String {
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val openingOut = arrayOfNulls<Any>(1)
        // Each label is decoded into a fresh one-element array, then cast and interned.
        // elapsedCpuTime.compareTo(0L) gives 1 for a positive CPU time, 0 for zero and -1
        // otherwise.
        decryptWithKey("", elapsedCpuTime.compareTo(0L), openingOut)
        val opening = (openingOut[0] as String).intern()
        val lensFacing = this.lensFacing

        val beforeResolutionsOut = arrayOfNulls<Any>(1)
        // getKeyRepeatDelay() is far below 65536, so the shift yields 0 and the length is 14.
        // TextUtils.indexOf("", "") is 0, so the shift byte is 118.
        decryptWithByteKey(
            14 - (ViewConfiguration.getKeyRepeatDelay() shr 16), "",
            (TextUtils.indexOf("", "") + 118).toByte(), beforeResolutionsOut
        )
        val beforeResolutions = (beforeResolutionsOut[0] as String).intern()
        val resolutionsText = resolutions.toString()

        val beforeViewAnglesOut = arrayOfNulls<Any>(1)
        // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216 as an Int, so the length works out
        // to -16777203 + 16777216 = 13.
        decryptWithByteKey(
            -16777203 - Color.rgb(0, 0, 0), "",
            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 14).toByte(), beforeViewAnglesOut
        )
        val beforeViewAngles = (beforeViewAnglesOut[0] as String).intern()
        val viewAnglesText = viewAngles.toString()

        val beforeFocalLengthsOut = arrayOfNulls<Any>(1)
        // The fading-edge length shifted right by 16 is 0 for any value under 65536, giving seed
        // 1.
        decryptWithKey("", (ViewConfiguration.getFadingEdgeLength() shr 16) + 1, beforeFocalLengthsOut)
        val beforeFocalLengths = (beforeFocalLengthsOut[0] as String).intern()
        val focalLengthsText = focalLengths.toString()

        val beforeSensorSizeOut = arrayOfNulls<Any>(1)
        // getPackedPositionType(0L) is 0 and resolveSizeAndState(0, 0, 0) is 0, so the length is
        // 13 and the shift byte is 42.
        decryptWithByteKey(
            13 - ExpandableListView.getPackedPositionType(0L), "",
            (View.resolveSizeAndState(0, 0, 0) + 42).toByte(), beforeSensorSizeOut
        )
        val beforeSensorSize = (beforeSensorSizeOut[0] as String).intern()
        val sensorSizeText = sensorSize.toString()

        val length = PointF.length(0.0f, 0.0f)
        val beforeMissingOut = arrayOfNulls<Any>(1)
        // The length of (0, 0) is 0.0, so its sign term is 0. The length is 31 and the shift byte
        // is 6.
        decryptWithByteKey(
            31 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1), "",
            (6 - TextUtils.indexOf("", "", 0, 0)).toByte(), beforeMissingOut
        )
        val beforeMissing = (beforeMissingOut[0] as String).intern()
        val missingText = missingCameraCharacteristics.toString()

        val beforeFocusModesOut = arrayOfNulls<Any>(1)
        // A window touch slop under 256 shifts to 0, giving length 13. Thread priority plus 20 is
        // under 64 for standard priorities, giving shift 59.
        decryptWithByteKey(
            13 - (ViewConfiguration.getWindowTouchSlop() shr 8), "",
            (59 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toByte(), beforeFocusModesOut
        )
        val beforeFocusModes = (beforeFocusModesOut[0] as String).intern()
        val focusModesText = focusModes.toString()

        val beforeFrameRateOut = arrayOfNulls<Any>(1)
        // TextUtils.indexOf("", "") is 0, giving length 17. A pid below 2^22 shifts to 0, giving
        // shift byte 43.
        decryptWithByteKey(
            17 - TextUtils.indexOf("", ""), "",
            (43 - (android.os.Process.myPid() shr 22)).toByte(), beforeFrameRateOut
        )
        val beforeFrameRate = (beforeFrameRateOut[0] as String).intern()
        val frameRateText = frameRateRange.toString()

        val beforeCompensationOut = arrayOfNulls<Any>(1)
        // Color.alpha(0) is 0, so the seed is 1.
        decryptWithKey("", Color.alpha(0) + 1, beforeCompensationOut)
        val beforeCompensation = (beforeCompensationOut[0] as String).intern()
        val compensationText = exposureCompensationRangeOffset.toString()

        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val beforeExposureTimeOut = arrayOfNulls<Any>(1)
        // Since boot time is positive, compareTo gives seed 1, matching the seed of the opening
        // label.
        decryptWithKey("", elapsedRealtimeNanos.compareTo(0L), beforeExposureTimeOut)
        val beforeExposureTime = (beforeExposureTimeOut[0] as String).intern()
        val exposureTimeText = exposureTimeRange.toString()

        val minVolume = AudioTrack.getMinVolume()
        val beforeWhiteBalanceOut = arrayOfNulls<Any>(1)
        // AudioTrack.getMinVolume() returns 0.0, so its sign term is 0 and the shift byte is 105.
        decryptWithByteKey(
            19 - android.os.Process.getGidForName(""), "",
            (105 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toByte(), beforeWhiteBalanceOut
        )
        // Each label goes directly before its field. Null fields appear as "null", because
        // Kotlin's toString on a nullable receiver and string concatenation both render null that
        // way.
        val text = opening + lensFacing + beforeResolutions + resolutionsText + beforeViewAngles + viewAnglesText +
                beforeFocalLengths + focalLengthsText + beforeSensorSize + sensorSizeText + beforeMissing + missingText +
                beforeFocusModes + focusModesText + beforeFrameRate + frameRateText + beforeCompensation +
                compensationText + beforeExposureTime + exposureTimeText +
                (beforeWhiteBalanceOut[0] as String).intern() + whiteBalanceModes + ""
        val check = callCounter + 85
        callCounterAlt = check % 128
        if (check % 2 == 0) {
            throw NullPointerException()
        }
        return text
    }

    /**
     * Combines the fields in declaration order with the 31-multiplier scheme of a data class. Most
     * null fields add 0.
     */
    override fun hashCode(): Int {
        val lensFacing = this.lensFacing
        var whiteBalanceHash = 0
        // Multiplying after each add shifts earlier fields' weight. The last field is added
        // without multiplying.
        val afterLensFacing = (lensFacing?.hashCode() ?: 0) * 31
        val resolutions = this.resolutions
        val afterResolutions = (afterLensFacing + (resolutions?.hashCode() ?: 0)) * 31
        val viewAngles = this.viewAngles
        val viewAnglesHash: Int
        if (viewAngles == null) {
            val step = callCounterAlt + 33
            callCounter = step % 128
            viewAnglesHash = 0
        } else {
            viewAnglesHash = viewAngles.hashCode()
        }
        // Folds viewAngles and then focalLengths in one expression. Example: all fields before it
        // null and focalLengths empty (hash 1) give ((0 + 0) * 31 + 1) * 31 = 31. A null
        // sensorSize then makes afterSensorSize 961.
        val afterFocalLengths = ((afterResolutions + viewAnglesHash) * 31 + focalLengths.hashCode()) * 31
        val sensorSize = this.sensorSize
        val sensorSizeHash: Int
        if (sensorSize == null) {
            val step = callCounterAlt + 45
            callCounter = step % 128
            sensorSizeHash = 0
        } else {
            sensorSizeHash = sensorSize.hashCode()
        }
        val afterSensorSize = (afterFocalLengths + sensorSizeHash) * 31
        val missingCameraCharacteristics = this.missingCameraCharacteristics
        val missingHash: Int
        if (missingCameraCharacteristics == null) {
            missingHash = 0
        } else {
            missingHash = missingCameraCharacteristics.hashCode()
            val step = callCounter + 3
            callCounterAlt = step % 128
        }
        val afterMissing = (afterSensorSize + missingHash) * 31
        val focusModes = this.focusModes
        val focusModesHash: Int
        if (focusModes == null) {
            val step = callCounter + 111
            callCounterAlt = step % 128
            focusModesHash = 0
        } else {
            focusModesHash = focusModes.hashCode()
        }
        val afterFocusModes = (afterMissing + focusModesHash) * 31
        val frameRateRange = this.frameRateRange
        val frameRateHash: Int
        if (frameRateRange == null) {
            val step = callCounterAlt + 123
            callCounter = step % 128
            frameRateHash = if (step % 2 != 0) 1 else 0
        } else {
            frameRateHash = frameRateRange.hashCode()
        }
        val afterFrameRate = (afterFocusModes + frameRateHash) * 31
        val exposureCompensationRangeOffset = this.exposureCompensationRangeOffset
        val compensationHash: Int
        if (exposureCompensationRangeOffset == null) {
            val first = callCounter + 1
            val next = first % 128
            callCounterAlt = next
            val second = next + 61
            callCounter = second % 128
            compensationHash = 0
        } else {
            compensationHash = exposureCompensationRangeOffset.hashCode()
        }
        val afterCompensation = (afterFrameRate + compensationHash) * 31
        val exposureTimeRange = this.exposureTimeRange
        val afterExposureTime = (afterCompensation + (exposureTimeRange?.hashCode() ?: 0)) * 31
        val whiteBalanceModes = this.whiteBalanceModes
        if (whiteBalanceModes == null) {
            val step = callCounter + 105
            callCounterAlt = step % 128
        } else {
            whiteBalanceHash = whiteBalanceModes.hashCode()
        }
        // whiteBalanceHash starts at 0, so a null whiteBalanceModes adds nothing.
        return afterExposureTime + whiteBalanceHash
    }

    /**
     * Checks identity, then type, then each field in declaration order, and returns false at the
     * first mismatch. The lists and nested types are compared with ==, so the result depends on
     * their own equals.
     */
    override fun equals(other: Any?): Boolean {
        val entry = callCounterAlt + 29
        var step = entry % 128
        callCounter = step
        if (this === other) {
            return true
        }
        if (other !is CameraCharacteristicsInfo) {
            step += 109
            callCounterAlt = step % 128
            return false
        }
        // String and list properties compare by content, and two nulls count as equal.
        if (lensFacing != other.lensFacing) {
            val next = callCounter + 23
            callCounterAlt = next % 128
            return false
        }
        if (resolutions != other.resolutions) {
            val next = callCounterAlt + 5
            callCounter = next % 128
            return false
        }
        if (viewAngles != other.viewAngles) {
            return false
        }
        if (focalLengths != other.focalLengths) {
            return false
        }
        if (sensorSize != other.sensorSize) {
            return false
        }
        if (missingCameraCharacteristics != other.missingCameraCharacteristics) {
            val next = callCounterAlt + 27
            callCounter = next % 128
            return false
        }
        if (focusModes != other.focusModes) {
            val next = callCounterAlt + 1
            callCounter = next % 128
            return false
        }
        if (frameRateRange != other.frameRateRange) {
            return false
        }
        if (exposureCompensationRangeOffset != other.exposureCompensationRangeOffset) {
            val base = callCounterAlt
            val first = base + 17
            callCounter = first % 128
            val second = base + 107
            callCounter = second % 128
            return false
        }
        if (exposureTimeRange != other.exposureTimeRange) {
            val next = callCounterAlt + 91
            callCounter = next % 128
            if (next % 2 != 0) {
                val trap = 18 / 0
            }
            return false
        }
        // This is the last field. Reaching the return below means all eleven properties matched.
        if (whiteBalanceModes != other.whiteBalanceModes) {
            return false
        }
        return true
    }
}
