/*
 * Runs device checks that compare a companion's describeDevice() result, or Build.MODEL, against
 * text produced at run time by two private decoders. decodeString runs a keyed per-char transform
 * driven by StreamCipherState, and decodeIntString runs a 16-round block transform over pairs of
 * ints with BlockCipherState. Both decoders write their result into slot 0 of a one-element array,
 * and the helper methods they call are fetched from ReflectionCache by id, with buildLiteral
 * supplying a string argument when a helper is loaded. The initializer must fill the key fields
 * before any decode runs. Every public check reads and rewrites the shared step counters without
 * synchronization.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * As a Kotlin object, its init block runs once, on first access, so the key fields and counters
 * are set before any public check can reach a decoder.
 */
internal object DeviceChecks {
    // 0xd2145c7775421472 as a signed Long
    private const val XOR_MASK = -0x2deba3888abdeb8eL

    /**
     * Source of per-byte deltas for buildLiteral, where each byte after the first adds the next
     * entry to a running value; a null array makes buildLiteral derive its start value from
     * padding instead.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed = 0
    /**
     * xorKeyLong, keyInt and keyChar are read only after XOR with XOR_MASK, and only the low 16
     * bits of their combined XOR reach a decoded char.
     */
    private var xorKeyLong: Long = 0
    /**
     * Round-key material for decodeIntString; each entry passes through a reflective int-to-int
     * call before use, and a block reads keys 0 through 17, so at least 18 entries are needed.
     */
    private var encodedInts: IntArray? = null
    private var keyChar: Char = '\u0000'
    private var keyInt = 0

    // Opaque counters updated alongside each call
    private var decodeStepA = 0
    private var decodeStepB = 0
    /**
     * Each counter update takes a non-negative sum modulo 128, so from these starting values every
     * counter stays within 0 to 127.
     */
    private var initStepA = 0
    private var initStepB = 0
    private var checkStepA = 0
    private var checkStepB = 0

    /**
     * Order matters: decodeString reads the key fields that initKeys sets, and buildLiteral reads
     * the keyBytes that initKeyData sets, so both must run before any decode.
     */
    init {
        initKeyData()
        decodeStepA = 0
        decodeStepB = 1
        initStepA = 0
        initStepB = 1
        checkStepA = 0
        checkStepB = 1
        initKeys()
        // With initStepB just set to 1, step is 94, so initStepA becomes 94 and the remainder is
        // even, so the branch below is not taken.
        val step = initStepB + 93
        initStepA = step % 128
        if (step % 2 != 0) {
            32 / 0
        }
    }

    /**
     * Returns true when companion.describeDevice() equals either of two decoded strings; the
     * counters change along the way, but no branch here depends on them.
     */
    @JvmStatic
    fun isCompanionListed(companion: OzActionCompanion): Boolean {
        val step = checkStepB + 53
        checkStepA = step % 128
        // Any delay below 65536 shifts to 0, and the shifted value becomes the lengthPlusC that
        // decodeString adds to char 2 of its left key.
        val firstShift = ViewConfiguration.getScrollDefaultDelay() shr 16
        val firstChar = (37231 - View.resolveSizeAndState(0, 0, 0)).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstShift, "\u0000\u0000\u0000\u0000", "", firstChar, "", firstOut)
        // intern() returns the canonical String instance, and the set test below compares by
        // equals, so interning does not change the outcome.
        val first = (firstOut[0] as String).intern()
        val secondShift = (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 449614397
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // The signum of the zoom timeout is subtracted, so a positive timeout gives 13827, zero
        // gives 13828 and a negative one gives 13829.
        val secondChar = (13828 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondShift, "\u0000\u0000\u0000\u0000", "", secondChar, "", secondOut)
        val second = (secondOut[0] as String).intern()
        // Membership uses equals, so a description that differs from both strings in any char,
        // including case, gives false.
        val contains = hashSetOf(first, second).contains(companion.describeDevice())
        // endStep only updates checkStepB and plays no part in the returned value.
        val endStep = checkStepA + 47
        checkStepB = endStep % 128
        return contains
    }

    /**
     * Returns false only when describeDevice() equals the one decoded restricted string; any other
     * description keeps the default of true.
     */
    @JvmStatic
    fun isAllowedCompanion(companion: OzActionCompanion): Boolean {
        val step = checkStepA + 23
        checkStepB = step % 128
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // Signum of elapsed realtime: a positive reading gives sign 1, so decodeString receives 1
        // - 1 = 0 as lengthPlusC, while a zero reading would pass 1.
        val sign = if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1
        var isAllowed = true
        // The long-press timeout shifted right by 16 becomes the commonChar, and any timeout under
        // 65536 yields char 0.
        val keyChar = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeString(1 - sign, "\u0000\u0000\u0000\u0000", "", keyChar, "", out)
        val restricted = (out[0] as String).intern()
        // On the not-found branch only the counters change, and the result stays true.
        if (!hashSetOf(restricted).contains(companion.describeDevice())) {
            val branchStep = checkStepB + 113
            checkStepA = branchStep % 128
        } else {
            isAllowed = false
        }
        val endStep = checkStepA + 119
        checkStepB = endStep % 128
        return isAllowed
    }

    /**
     * Returns false only when the model fails every accepted test. It must not be the listed model
     * on the matching SDK and must not start with any of three decoded prefixes. Then it is
     * rejected outright below SDK 31, or on SDK 31 and higher when it is not one of six decoded
     * names.
     */
    @JvmStatic
    fun isDeviceModelSupported(): Boolean {
        var supported = true
        val step = checkStepB + 1
        checkStepA = step % 128
        // The checks run only when step is even and the SDK is 33 or lower; otherwise supported
        // stays true. For example, checkStepB 0 gives step 1, which is odd, so the method goes
        // straight to the end.
        if (step % 2 == 0 && Build.VERSION.SDK_INT <= 33) {
            // checkStepB has not changed since step was computed, so innerStep equals step here.
            val innerStep = checkStepB + 1
            checkStepA = innerStep % 128
            val sdkMatches = if (innerStep % 2 != 0) Build.VERSION.SDK_INT == 87 else Build.VERSION.SDK_INT == 30
            // A listed model on the matching SDK keeps the default result
            val isListedModel = sdkMatches && run {
                val model = Build.MODEL
                val key = 856217025 - KeyEvent.keyCodeFromString("")
                val keyChar = Drawable.resolveOpacity(0, 0).toChar()
                val out = arrayOfNulls<Any>(1)
                decodeString(key, "\u0000\u0000\u0000\u0000", "", keyChar, "", out)
                model == (out[0] as String).intern()
            }
            if (!isListedModel) {
                val model: String = Build.MODEL
                val maxVolume = AudioTrack.getMaxVolume()
                // The signum of maxVolume is subtracted, so a positive maximum lowers the key by
                // one.
                val firstKey = -1374046340 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                val firstChar = (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                val firstOut = arrayOfNulls<Any>(1)
                decodeString(firstKey, "\u0000\u0000\u0000\u0000", "", firstChar, "", firstOut)
                // Each prefix test uses startsWith, so a model matching any of the three prefixes
                // keeps supported true and skips the remaining tests.
                if (!model.startsWith((firstOut[0] as String).intern())) {
                    val secondModel: String = Build.MODEL
                    // For a key repeat timeout under 65536 the shift yields 0, so the decoded text
                    // is cut to 7 chars.
                    val secondLength = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 7
                    val secondOut = arrayOfNulls<Any>(1)
                    decodeIntString(intArrayOf(), secondLength, secondOut)
                    if (!secondModel.startsWith((secondOut[0] as String).intern())) {
                        val thirdModel: String = Build.MODEL
                        val thirdKey = (ViewConfiguration.getFadingEdgeLength() shr 16) + 1223057207
                        val thirdChar = KeyEvent.normalizeMetaState(0).toChar()
                        val thirdOut = arrayOfNulls<Any>(1)
                        decodeString(thirdKey, "\u0000\u0000\u0000\u0000", "", thirdChar, "", thirdOut)
                        if (!thirdModel.startsWith((thirdOut[0] as String).intern())) {
                            val listStep = checkStepA + 111
                            checkStepB = listStep % 128
                            // Below SDK 31, a model that matched nothing above is reported
                            // unsupported without consulting the name list.
                            if (Build.VERSION.SDK_INT >= 31) {
                                val green = Color.green(0)
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val degreesChar = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                                val out0 = arrayOfNulls<Any>(1)
                                decodeString(green, "\u0000\u0000\u0000\u0000", "", degreesChar, "", out0)
                                val model0 = (out0[0] as String).intern()
                                val out1 = arrayOfNulls<Any>(1)
                                // Color.rgb packs alpha 0xFF, so black is -16777216 and the length
                                // works out to -16777206 + 16777216 = 10.
                                decodeIntString(intArrayOf(), -16777206 - Color.rgb(0, 0, 0), out1)
                                val model1 = (out1[0] as String).intern()
                                val out2 = arrayOfNulls<Any>(1)
                                decodeIntString(
                                    intArrayOf(-178897480, 430466408, 1084374158, 1887499783),
                                    7 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                    out2,
                                )
                                val model2 = (out2[0] as String).intern()
                                val out3 = arrayOfNulls<Any>(1)
                                // myPid() shr 22 is 0 for any pid below 4194304, which gives a
                                // length of 10.
                                decodeIntString(intArrayOf(), 10 - (Process.myPid() shr 22), out3)
                                val model3 = (out3[0] as String).intern()
                                val measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0)
                                val flingChar = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                                val out4 = arrayOfNulls<Any>(1)
                                decodeString(measureSpec, "\u0000\u0000\u0000\u0000", "", flingChar, "", out4)
                                val model4 = (out4[0] as String).intern()
                                val out5 = arrayOfNulls<Any>(1)
                                // Color.green(0) is 0, so the length is 7.
                                decodeIntString(intArrayOf(), Color.green(0) + 7, out5)
                                val model5 = (out5[0] as String).intern()
                                // The `in` test on an array uses equals, so Build.MODEL must match
                                // one of these six strings exactly.
                                val models = arrayOf(model0, model1, model2, model3, model4, model5)
                                if (Build.MODEL !in models) {
                                    supported = false
                                }
                            } else {
                                supported = false
                            }
                        }
                    }
                }
            }
        }
        // The final step updates checkStepA, and when endStep is odd the call throws
        // NullPointerException instead of returning supported.
        val endStep = checkStepB + 41
        checkStepA = endStep % 128
        if (endStep % 2 != 0) {
            throw NullPointerException()
        }
        return supported
    }

    /**
     * Treats each pair of ints as one 64-bit block split into four 16-bit chars, and stores the
     * first length chars in output[0]. Each block reads entries at state.index and state.index +
     * 1, and String(decoded, 0, length) throws if length exceeds encoded.size * 2.
     */
    private fun decodeIntString(encoded: IntArray, length: Int, output: Array<Any?>) {
        val state = BlockCipherState()
        val halves = CharArray(4)
        val decoded = CharArray(encoded.size * 2)
        // This first pass transforms a copy of encodedInts, but only its size is used later, as
        // keyCount.
        var keys = encodedInts
        if (keys != null) {
            val counter = decodeStepB
            val parityStep = counter + 17
            decodeStepA = parityStep % 128
            val keyCount = keys.size
            val transformed = IntArray(keyCount)
            var index = if (parityStep % 2 != 0) 1 else 0
            decodeStepA = (counter + 103) % 128
            while (index < keyCount) {
                val step = decodeStepA + 21
                decodeStepB = step % 128
                val raw = keys[index]
                val value = try {
                    var method = ReflectionCache.getCached(135063419)
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val tag: Byte = 0
                        val length2 = (tag + 2).toByte()
                        method = ReflectionCache.load(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1799,
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 84,
                            (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            -489835711,
                            false,
                            buildLiteral(tag, length2.toInt(), (length2 - 2).toByte().toShort()),
                            arrayOf<Class<*>>(Int::class.java),
                        )
                    }
                    (method as Method).invoke(null, raw) as Int
                } catch (e: Throwable) {
                    // Reflection wraps a callee's exception in InvocationTargetException, so
                    // rethrowing its cause surfaces the original exception to the caller.
                    throw e.cause ?: e
                }
                transformed[index] = value
                index++
            }
            keys = transformed
        }
        // keys!! throws NullPointerException when encodedInts is null.
        val keyCount = keys!!.size
        val roundKeys = IntArray(keyCount)
        // The second pass transforms every entry of encodedInts again, and these values become the
        // round keys.
        var sourceKeys = encodedInts
        if (sourceKeys != null) {
            val count = sourceKeys.size
            val transformed = IntArray(count)
            for (index in 0 until count) {
                val raw = sourceKeys[index]
                val value = try {
                    var method = ReflectionCache.getCached(135063419)
                    if (method == null) {
                        val fadingShift = 1799 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val tag: Byte = 0
                        val length2 = (tag + 2).toByte()
                        method = ReflectionCache.load(
                            fadingShift,
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 84,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            -489835711,
                            false,
                            buildLiteral(tag, length2.toInt(), (length2 - 2).toByte().toShort()),
                            arrayOf<Class<*>>(Int::class.java),
                        )
                    }
                    (method as Method).invoke(null, raw) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                transformed[index] = value
            }
            sourceKeys = transformed
        }
        // Both passes read the same field, so sourceKeys holds exactly keyCount entries for this
        // copy.
        System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)
        state.index = 0
        while (true) {
            // The loop ends only when state.index reaches encoded.size, and this method never
            // advances state.index itself.
            if (state.index >= encoded.size) {
                output[0] = String(decoded, 0, length)
                return
            }
            val step = decodeStepB + 21
            decodeStepA = step % 128
            // toChar keeps the low 16 bits, so shr 16 followed by toChar yields the high half
            // whatever the sign, and shl 16 plus the low half rebuilds the original int.
            halves[0] = (encoded[state.index] shr 16).toChar()
            halves[1] = encoded[state.index].toChar()
            halves[2] = (encoded[state.index + 1] shr 16).toChar()
            halves[3] = encoded[state.index + 1].toChar()
            state.left = (halves[0].code shl 16) + halves[1].code
            state.right = (halves[2].code shl 16) + halves[3].code
            BlockCipherState.transformKeys(roundKeys)
            // Each of the sixteen Feistel-style rounds XORs left with round key n, turns it into a
            // word through roundValue and the reflective call, moves right into left and stores
            // the result as right.
            for (round in 0 until 16) {
                state.left = state.left xor roundKeys[round]
                val mixed = BlockCipherState.roundValue(state.left)
                val result = try {
                    var method = ReflectionCache.getCached(-1001374723)
                    if (method == null) {
                        val tag: Byte = 0
                        val length3 = (tag + 3).toByte()
                        method = ReflectionCache.load(
                            (Process.myTid() shr 22) + 2470,
                            KeyEvent.keyCodeFromString("") + 43,
                            (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                            781283271,
                            false,
                            buildLiteral(tag, length3.toInt(), (length3 - 3).toByte().toShort()),
                            arrayOf<Class<*>>(Any::class.java, Int::class.java, Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = result
            }
            // Undoing the last swap and then XORing with keys 16 and 17 finishes the block, which
            // is why roundKeys needs at least 18 entries.
            val swap = state.left
            state.left = state.right
            state.right = swap
            state.right = state.right xor roundKeys[16]
            state.left = state.left xor roundKeys[17]
            // ushr and shr give the same char here, because toChar keeps only the low 16 bits.
            halves[0] = (state.left ushr 16).toChar()
            halves[1] = state.left.toChar()
            halves[2] = (state.right ushr 16).toChar()
            halves[3] = state.right.toChar()
            // transformKeys runs on roundKeys both before and after each block.
            BlockCipherState.transformKeys(roundKeys)
            // The block's four chars go to decoded[state.index * 2] onward, so state.index 2
            // writes slots 4 to 7, and index steps of 2 keep the output contiguous.
            decoded[state.index * 2] = halves[0]
            decoded[state.index * 2 + 1] = halves[1]
            decoded[state.index * 2 + 2] = halves[2]
            decoded[state.index * 2 + 3] = halves[3]
            try {
                var method = ReflectionCache.getCached(-2063145078)
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val tag: Byte = 0
                    val length5 = (tag + 5).toByte()
                    method = ReflectionCache.load(
                        1523 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                        41 - (ViewConfiguration.getEdgeSlop() shr 16),
                        (35845 - Process.getGidForName("")).toChar(),
                        1875358640,
                        false,
                        buildLiteral(tag, length5.toInt(), (length5 - 5).toByte().toShort()),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    )
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val endStep = decodeStepA + 105
            decodeStepB = endStep % 128
        }
    }

    /**
     * Sets the key fields that decodeString mixes into every char, and the array that
     * decodeIntString turns into round keys.
     */
    private fun initKeys() {
        xorKeyLong = -3308918158072343438L
        keyInt = 1967264882
        keyChar = '\u2898'
        encodedInts = intArrayOf()
    }

    /**
     * Sets the byte source that buildLiteral reads whenever a reflective helper is loaded.
     */
    private fun initKeyData() {
        keyBytes = byteArrayOf()
        keySeed = 224
    }

    /**
     * Produces one char per char of xorKey, so the output has xorKey's length. Copies of
     * encodedLeft and encodedRight are keyed by lengthPlusC and commonChar, then updated each step
     * alongside StreamCipherState. A null xorKey, encodedLeft or encodedRight ends in
     * NullPointerException at the !! reads.
     */
    private fun decodeString(
        lengthPlusC: Int,
        encodedLeft: String?,
        encodedRight: String?,
        commonChar: Char,
        xorKey: String?,
        output: Array<Any?>,
    ) {
        val dataChars: CharArray?
        if (xorKey != null) {
            val step = decodeStepA + 1
            decodeStepB = step % 128
            dataChars = xorKey.toCharArray()
        } else {
            dataChars = null
        }
        val rightChars = encodedRight?.toCharArray()
        val leftChars = encodedLeft?.toCharArray()
        val state = StreamCipherState()
        // rightKey is read at count % 4 and written at index 0, and leftKey is written at index 2,
        // so encodedRight needs at least four chars and encodedLeft at least three.
        val rightLength = rightChars!!.size
        val rightKey = CharArray(rightLength)
        val leftLength = leftChars!!.size
        val leftKey = CharArray(leftLength)
        System.arraycopy(rightChars, 0, rightKey, 0, rightLength)
        System.arraycopy(leftChars, 0, leftKey, 0, leftLength)
        // Only char 0 of the right key and char 2 of the left key carry this call's inputs; every
        // other char starts as a plain copy.
        rightKey[0] = (rightKey[0].code xor commonChar.code).toChar()
        leftKey[2] = (leftKey[2].code + lengthPlusC).toChar()
        val dataLength = dataChars!!.size
        val decoded = CharArray(dataLength)
        state.count = 0
        while (state.count < dataLength) {
            val step = decodeStepB + 75
            decodeStepA = step % 128
            val firstIndex = try {
                var method = ReflectionCache.getCached(2041468518)
                if (method == null) {
                    val tag: Byte = 0
                    method = ReflectionCache.load(
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 5369,
                        (ViewConfiguration.getEdgeSlop() shr 16) + 40,
                        (View.resolveSizeAndState(0, 0, 0) + 5590).toChar(),
                        -1821441444,
                        false,
                        buildLiteral(tag, (tag.toInt() or 0x34).toByte().toInt(), tag.toShort()),
                        arrayOf<Class<*>>(Any::class.java),
                    )
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val secondIndex = try {
                var method = ReflectionCache.getCached(292433533)
                if (method == null) {
                    val tag: Byte = 0
                    val sameTag: Byte = tag
                    method = ReflectionCache.load(
                        4606 - Drawable.resolveOpacity(0, 0),
                        46 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        (26521 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                        -72385977,
                        false,
                        buildLiteral(tag, sameTag.toInt(), sameTag.toShort()),
                        arrayOf<Class<*>>(Any::class.java),
                    )
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // count % 4 cycles through the first four right-key chars, so count 5 reads
            // rightKey[1].
            val mixed = rightKey[state.count % 4].code * 32718
            val leftChar = leftKey[firstIndex]
            try {
                var method = ReflectionCache.getCached(-913819564)
                if (method == null) {
                    method = ReflectionCache.load(
                        Drawable.resolveOpacity(0, 0) + 405,
                        View.resolveSizeAndState(0, 0, 0) + 42,
                        (TextUtils.getOffsetBefore("", 0) + 17866).toChar(),
                        592014446,
                        false,
                        "",
                        arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java),
                    )
                }
                (method as Method).invoke(null, state, mixed, leftChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val swapMixed = rightKey[secondIndex].code * 32718
            val swapChar = leftKey[firstIndex]
            val newChar = try {
                var method = ReflectionCache.getCached(-140328202)
                if (method == null) {
                    val tag: Byte = 0
                    val length1 = (tag + 1).toByte()
                    method = ReflectionCache.load(
                        Color.rgb(0, 0, 0) + 16779686,
                        TextUtils.getOffsetAfter("", 0) + 43,
                        (AndroidCharacter.getMirror('0').code - 48).toChar(),
                        493065932,
                        false,
                        buildLiteral(tag, length1.toInt(), (length1 - 1).toByte().toShort()),
                        arrayOf<Class<*>>(Int::class.java, Int::class.java),
                    )
                }
                (method as Method).invoke(null, swapMixed, swapChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Both keys are updated in place at secondIndex, so each output char depends on every
            // earlier iteration.
            leftKey[secondIndex] = newChar
            rightKey[secondIndex] = state.currentChar
            val position = state.count
            val dataChar = dataChars[state.count]
            // XORs the updated right-key char, the data char and the three unmasked key fields;
            // keyInt and keyChar are cut to 32 and 16 bits first, and the final toInt().toChar()
            // keeps only the low 16 bits.
            decoded[position] = (
                rightKey[secondIndex].code.toLong()
                    xor dataChar.code.toLong()
                    xor (xorKeyLong xor XOR_MASK)
                    xor (keyInt.toLong() xor XOR_MASK).toInt().toLong()
                    xor (keyChar.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()
                ).toInt().toChar()
            state.count++
        }
        output[0] = String(decoded)
    }

    /**
     * Builds a string of 1 - 4 * typeTag bytes, starting with offset + 65, with each later byte
     * adding the next keyBytes entry read from index padding * 2 + 4. For example, typeTag -1
     * gives five bytes with lastIndex 4, while typeTag 0, which every call here passes, gives a
     * single byte and a one-char string.
     */
    private fun buildLiteral(
        typeTag: Byte,
        offset: Int,
        padding: Short,
    ): String {
        val scaledTag = typeTag * 4
        var value = offset + 65
        val source = keyBytes
        var sourceIndex = padding * 2 + 4
        val bytes = ByteArray(1 - scaledTag)
        val lastIndex = 0 - scaledTag
        var index = 0
        // With no byte source, the start value becomes padding * 2 + 4 + lastIndex, and reading
        // begins one position later.
        if (source == null) {
            value = sourceIndex + lastIndex
            sourceIndex++
        }
        while (true) {
            // toByte keeps the low 8 bits, so offset 200 gives 265, which is stored as byte 9.
            bytes[index] = value.toByte()
            val next = index + 1
            if (index == lastIndex) {
                // Each byte maps to the char of the same unsigned value
                return String(bytes, Charsets.ISO_8859_1)
            }
            val delta = source!![sourceIndex]
            sourceIndex++
            value += delta
            index = next
        }
    }
}

/**
 * A second name for the same object, so code using either name shares the one instance and its
 * counters.
 */
internal typealias DeviceCompatibility = DeviceChecks
