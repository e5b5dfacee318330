/*
 * Holds the toolbar appearance settings as a mutable data class and turns them into text. The
 * default title text and every label in toString are produced at run time by two private decoders
 * in the companion object. decodeBlock runs a 16-round routine over pairs of chars, and
 * decodeStream runs a keyed routine over one char at a time. Both call helper methods by
 * reflection, trying MethodRegistry.findCached first and building the lookup with
 * MethodRegistry.loadMethod only when that returns null. decodeName supplies the name argument for
 * every loadMethod call except one, which passes "".
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.BlockCipherCursor
import com.zenmebex.internal.MethodRegistry
import com.zenmebex.internal.StreamCipherState
import com.zenmebex.liveness.sdk.R
import java.lang.reflect.Method

/**
 * ## Toolbar customization for the whole SDK
 *
 * - [closeButtonIcon] - the res id of image.
 * The default is [com.zenmebex.liveness.sdk.R.drawable.ic_default_close].
 * - [closeButtonColor] - the [color][Color] of the button.
 * - [titleText] - set the toolbar's title dynamically.
 * - [titleAlpha] - alpha of title's text.
 *
 */
data class ToolbarCustomization @JvmOverloads constructor(
    var closeButtonIcon: Int? = R.drawable.ic_default_close,
    var closeButtonColor: Color = Color.ColorRes(R.color.icons_color),

    var titleText: String? = decodeStream(
        ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 1,
        "",
        "",
        signOf(AudioTrack.getMinVolume()).toChar(),
        ""
    ).intern(),
    var titleFont: Int? = null,
    var titleSize: Int? = null,
    var titleFontStyle: Int? = null,
    var titleColor: Color = Color.ColorRes(R.color.text_color),
    var titleAlpha: Int? = null,
    var isTitleCentered: Boolean = true,
    var titleStyle: Int? = R.style.Sdk_Text_Primary,

    var backgroundColor: Color = Color.ColorRes(R.color.color_surface),
    var backgroundAlpha: Int = 0
) {

    /**
     * Replaces only the generated data-class toString; equals, hashCode, copy and the componentN
     * functions are still generated from all twelve constructor properties.
     */
    override fun toString(): String {
        // One decoded label is appended before each of the twelve properties, in declaration
        // order. Null properties are appended as "null" through StringBuilder.append(Object), and
        // the trailing append("") adds nothing. Every label is decoded again on each call and then
        // interned, so repeated calls return labels from the JVM string pool.
        return StringBuilder()
            .append(decodeBlock("", Gravity.getAbsoluteGravity(0, 0) + 37).intern())
            .append(closeButtonIcon)
            .append(
                decodeStream(
                    363179513 - TextUtils.lastIndexOf("", '0'), "", "",
                    (signOf(TypedValue.complexToFloat(0)) + 18273).toChar(), ""
                ).intern()
            )
            .append(closeButtonColor)
            .append(
                decodeStream(
                    AndroidCharacter.getMirror('0').code - 48, "", "",
                    android.graphics.Color.green(0).toChar(), ""
                ).intern()
            )
            .append(titleText)
            .append(decodeBlock("", 12 - TextUtils.indexOf("", "", 0)).intern())
            .append(titleFont)
            .append(
                decodeStream(
                    AndroidCharacter.getMirror('0').code - 48, "", "",
                    signOf(TypedValue.complexToFloat(0)).toChar(), ""
                ).intern()
            )
            .append(titleSize)
            .append(
                decodeStream(
                    (ViewConfiguration.getPressedStateDuration() shr 16) + 1385058368, "", "",
                    (KeyEvent.getDeadChar(0, 0) + 59745).toChar(), ""
                ).intern()
            )
            .append(titleFontStyle)
            .append(
                decodeStream(
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) - 569423020, "", "",
                    (TextUtils.getOffsetAfter("", 0) + 55358).toChar(), ""
                ).intern()
            )
            .append(titleColor)
            .append(
                decodeStream(
                    signOf(AudioTrack.getMaxVolume()) - 1556308736, "", "",
                    ((ViewConfiguration.getLongPressTimeout() shr 16) + 22564).toChar(), ""
                ).intern()
            )
            .append(titleAlpha)
            .append(decodeBlock("", signOf(ViewConfiguration.getScrollFriction()) + 17).intern())
            .append(isTitleCentered)
            .append(
                decodeStream(
                    (android.os.Process.myPid() shr 22) - 314597246, "", "",
                    (signOf(PointF.length(0.0f, 0.0f)) + 17556).toChar(), ""
                ).intern()
            )
            .append(titleStyle)
            .append(
                decodeStream(
                    TextUtils.getCapsMode("", 0, 0), "", "",
                    (39810 - signOf(AudioTrack.getMaxVolume())).toChar(), ""
                ).intern()
            )
            .append(backgroundColor)
            .append(decodeBlock("", 18 - View.resolveSizeAndState(0, 0, 0)).intern())
            .append(backgroundAlpha)
            .append("")
            .toString()
    }

    companion object {

        // Key material for the string decoders
        private val streamKeyLong = -3308918158072343438L
        /**
         * Used only in decodeStream's final XOR, each after an XOR with streamMask. The Int path
         * keeps the low 32 bits and sign-extends them back to Long. The Char path keeps only the
         * low 16 bits.
         */
        private val streamKeyInt = 1967264882
        private val streamKeyChar = '\u305b'
        /**
         * toLong reinterprets the unsigned literal's 64 bits as a signed Long without changing any
         * bit.
         */
        private val streamMask = 0xd2145c7775421472UL.toLong()
        /**
         * In decodeBlock, leftRoundKey and rightRoundKey enter the shift term after an XOR with a
         * 64-bit constant and a narrowing to Char, so only the low 16 bits of that XOR matter. The
         * Extra keys are passed unchanged as the fourth helper argument.
         */
        private val leftRoundKey = '\ue7a1'
        private val leftRoundExtraKey = '\uac98'
        private val rightRoundKey = '\ube3f'
        private val rightRoundExtraKey = '\u92a3'

        /**
         * Read only by decodeName, and only when the requested length is above 1.
         */
        private val nameBytes = byteArrayOf()

        /**
         * Examples: 2.5f gives 1, and both 0f and -0f give 0 because -0f == 0f. NaN gives -1
         * because both comparisons are false.
         */
        private fun signOf(value: Float): Int = if (value > 0f) 1 else if (value == 0f) 0 else -1

        // Looks up a reflectively resolved helper, invokes it and rethrows the wrapped cause on failure
        private inline fun invokeCached(id: Int, resolve: () -> Any?, args: Array<Any?>): Any? {
            // The try covers both the resolve lambda and the invoke, so a failure in either step
            // reaches the same rethrow.
            try {
                // When the lookup by id returns null, the resolve lambda runs. Its result is used
                // for this call only and is not stored here.
                var method: Any? = MethodRegistry.findCached(id)
                if (method == null) {
                    method = resolve()
                }
                // The null receiver means the helper must be a static method. A non-Method result
                // fails the cast, and the catch below handles that failure too.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException, so
                // rethrowing the cause surfaces the helper's own exception. Exceptions without a
                // cause are rethrown unchanged.
                throw e.cause ?: e
            }
        }

        // Decodes a string with a 16-round block cipher whose round function is resolved by reflection
        private fun decodeBlock(encoded: String, length: Int): String {
            // Each pass reads input[position] and input[position + 1], so the input length must be
            // even.
            val input = encoded.toCharArray()
            val cursor = BlockCipherCursor()
            val output = CharArray(input.size)
            // This method never changes position. The loop moves on only through the helper call
            // at the end of each pass, which receives the cursor as both arguments.
            cursor.position = 0
            val block = CharArray(2)
            while (cursor.position < input.size) {
                // sum restarts at 58224 for each pair and falls by 40503 per round, so round r
                // uses 58224 - 40503r. Round 1 uses 17721, and round 2 uses -22782.
                var sum = 58224
                block[0] = input[cursor.position]
                block[1] = input[cursor.position + 1]
                // Each round first rewrites block[1] from block[0], then rewrites block[0] from
                // the new block[1]. The second half depends on that order.
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // leftMix = (left + sum) xor ((left shl 4) + the narrowed key term). It is
                    // paired with left ushr 5 and passed to the helper.
                    val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (leftRoundKey.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    // Both halves call the helper with the same id, 1588842985. Each lambda builds
                    // the lookup only when findCached returns null for that id.
                    block[1] = invokeCached(
                        1588842985,
                        {
                            MethodRegistry.loadMethod(
                                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 1600,
                                44 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                                -1267563053, false, decodeName(0, 1, 0),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            )
                        },
                        arrayOf<Any?>(right.code, leftMix, leftShift, leftRoundExtraKey.code)
                    ) as Char
                    // Must be read after the assignment above, because this half of the round
                    // mixes the value block[1] just received.
                    val updated = block[1]
                    val target = block[0]
                    val rightMix = (updated.code + sum) xor
                        ((updated.code shl 4) + (rightRoundKey.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val rightShift = updated.code ushr 5
                    block[0] = invokeCached(
                        1588842985,
                        {
                            MethodRegistry.loadMethod(
                                1601 - TextUtils.indexOf("", "", 0),
                                44 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                android.graphics.Color.green(0).toChar(),
                                -1267563053, false, decodeName(0, 1, 0),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            )
                        },
                        arrayOf<Any?>(target.code, rightMix, rightShift, rightRoundExtraKey.code)
                    ) as Char
                    sum -= 40503
                }
                // The pair is written back to the positions it was read from, so output has the
                // same size as input.
                output[cursor.position] = block[0]
                output[cursor.position + 1] = block[1]
                // The return value is ignored.
                invokeCached(
                    606158476,
                    {
                        MethodRegistry.loadMethod(
                            4372 - android.os.Process.getGidForName(""),
                            SystemClock.elapsedRealtimeNanos().compareTo(0L) + 44,
                            (29123 - AndroidCharacter.getMirror('0').code).toChar(),
                            -824153418, false, decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    },
                    arrayOf<Any?>(cursor, cursor)
                )
            }
            // length must be between 0 and input.size, otherwise the String constructor throws
            // IndexOutOfBoundsException.
            return String(output, 0, length)
        }

        // Decodes a string with a keyed stream cipher whose steps are resolved by reflection
        private fun decodeStream(seed: Int, tableText: String, keyText: String, mask: Char, encoded: String): String {
            // Preconditions: keyText needs at least one char for keyCopy[0], and tableText needs
            // at least three for tableCopy[2]. keyCopy[index % 4] also needs four key chars once
            // data has four or more characters.
            val data = encoded.toCharArray()
            val key = keyText.toCharArray()
            val table = tableText.toCharArray()
            val state = StreamCipherState()
            val keyCopy = key.copyOf()
            val tableCopy = table.copyOf()
            // Before the loop, mask is XORed into the first key char and seed is added to the
            // third table char. The addition wraps modulo 65536 through toChar.
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + seed).toChar()
            val output = CharArray(data.size)
            // Advanced only at the bottom of the loop, one char per pass.
            state.index = 0
            while (state.index < data.size) {
                val first: Int
                val second: Int
                // Repeats the invokeCached pattern with the body written out. Both helpers receive
                // state and return an Int. first indexes tableCopy, and second indexes both
                // keyCopy and tableCopy, so each must fall inside those arrays.
                try {
                    var firstMethod: Any? = MethodRegistry.findCached(2041468518)
                    if (firstMethod == null) {
                        firstMethod = MethodRegistry.loadMethod(
                            TextUtils.indexOf("", "") + 5369,
                            ExpandableListView.getPackedPositionChild(0L) + 41,
                            ((ViewConfiguration.getTouchSlop() shr 8) + 5590).toChar(),
                            -1821441444, false, decodeName(0, 3, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    first = (firstMethod as Method).invoke(null, state) as Int
                    var secondMethod: Any? = MethodRegistry.findCached(292433533)
                    if (secondMethod == null) {
                        secondMethod = MethodRegistry.loadMethod(
                            (android.os.Process.myPid() shr 22) + 4606,
                            46 - View.combineMeasuredStates(0, 0),
                            (26521 - TextUtils.indexOf("", '0')).toChar(),
                            -72385977, false, decodeName(0, 0x37, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    second = (secondMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Example: a key char with code 2 gives 2 * 32718 = 65436. The multiplication is
                // done in Int.
                val keyProduct = keyCopy[state.index % 4].code * 32718
                val tableChar = tableCopy[first]
                // The return value is discarded. Only state, keyProduct and the table char are
                // passed in.
                invokeCached(
                    -913819564,
                    {
                        MethodRegistry.loadMethod(
                            405 - View.MeasureSpec.getSize(0),
                            android.os.Process.getGidForName("") + 43,
                            (View.MeasureSpec.getMode(0) + 17866).toChar(),
                            592014446, false, "",
                            arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
                        )
                    },
                    arrayOf<Any?>(state, keyProduct, tableChar.code)
                )
                val nextProduct = keyCopy[second].code * 32718
                // tableCopy is local and not passed to any helper, so this reads the same char as
                // tableChar.
                val nextTableChar = tableCopy[first]
                val replacement = invokeCached(
                    -140328202,
                    {
                        MethodRegistry.loadMethod(
                            MotionEvent.axisFromString("") + 2471,
                            42 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                            android.graphics.Color.green(0).toChar(),
                            493065932, false, decodeName(0, 0x36, 0),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    },
                    arrayOf<Any?>(nextProduct, nextTableChar.code)
                ) as Char
                // Both writes go to index second, so later passes that read that index see the
                // updated table char and the updated key char.
                tableCopy[second] = replacement
                // state.keyChar is read after the helper calls that received state.
                keyCopy[second] = state.keyChar
                // The result is a 64-bit XOR of the key char, the data char and the three masked
                // constants. Only its low 16 bits survive the toInt().toChar() below.
                val mixed = keyCopy[second].code.toLong() xor data[state.index].code.toLong() xor
                    (streamKeyLong xor streamMask) xor
                    (streamKeyInt.toLong() xor streamMask).toInt().toLong() xor
                    (streamKeyChar.code.toLong() xor streamMask).toInt().toChar().code.toLong()
                output[state.index] = mixed.toInt().toChar()
                state.index++
            }
            // Exactly one output char is produced per input char.
            return String(output)
        }

        // Builds the name of a reflectively resolved helper method
        private fun decodeName(base: Byte, start: Int, span: Int): String {
            // value starts at 120 - start. Each later byte subtracts nameBytes[offset] from the
            // running value.
            var value = 120 - start
            val bytes = nameBytes
            // base 0 gives offset 3, and base 1 gives 0. offset is incremented before it is first
            // read, so the first byte read would be at offset + 1.
            var offset = 3 - base * 3
            // length = 1 - 2 * span. span 0 gives 1, and span -1 gives 3. Any span of 1 or more
            // gives a negative size, and ByteArray throws NegativeArraySizeException.
            val length = 1 - span * 2
            val out = ByteArray(length)
            var count = 0
            // With length 1, the method returns right after writing the first byte, so nameBytes
            // is never read. toByte keeps the low 8 bits, and ISO-8859-1 maps each byte to exactly
            // one char.
            while (true) {
                out[count] = value.toByte()
                count++
                offset++
                if (count == length) {
                    return String(out, Charsets.ISO_8859_1)
                }
                value += -bytes[offset]
            }
        }
    }
}
