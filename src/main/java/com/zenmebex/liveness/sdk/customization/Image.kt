/*
 * Gives an image either as a drawable resource id or as a bitmap, and builds each case's text form
 * from a label produced by a private decode routine in its companion. Both decode routines work
 * character by character: they look up helper methods in MethodCache by an integer key, resolve
 * them on a miss using a short name from methodName, and invoke them statically through
 * unwrapping. The bitmap case also offers a static register entry that folds two longs into one
 * and makes two reflective Registry calls in a fixed order. It first calls a one-int method with
 * 905, then a six-argument store method with 205 and the folded value.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.CipherState
import com.zenmebex.internal.IndexHolder
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.Registry
import java.lang.reflect.Method

// Rethrows the cause of a failed reflective call, or the failure itself when it has none.
private inline fun <T> unwrapping(block: () -> T): T =
    try {
        block()
    } catch (e: Throwable) {
        // Any throwable is caught, including ones thrown directly by the block, such as a failed
        // cast. When a reflectively invoked target throws, for example, an IllegalStateException,
        // the caller sees that exception rather than the reflection wrapper; a throwable with no
        // cause is rethrown unchanged.
        throw e.cause ?: e
    }

/**
 * Maps a long to its sign, for example -5 to -1, 0 to 0 and 7 to 1, so platform return values can
 * shift a constant by at most one.
 */
private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

/**
 * Sealed, so a when over Image has exactly the two cases below.
 */
sealed class Image {
    data class Drawable(val resource: Int) : Image() {

        /**
         * The decoded label is prepended to the resource id, so two drawables with equal ids print
         * the same text.
         */
        override fun toString(): String {
            val label = decode(
                TextUtils.indexOf("", "") + 18,
                (61372 - android.graphics.drawable.Drawable.resolveOpacity(0, 0)).toChar(),
                View.resolveSize(0, 0)
            )
            // intern returns the pooled instance of the label before concatenation.
            return label.intern() + resource + ""
        }

        companion object {
            /**
             * Only its low two bits are used in decode: 245 and 3 is 1, giving methodName(1, 0,
             * 0).
             */
            private const val NAME_SEED = 245
            private val NAME_BYTES: ByteArray? = byteArrayOf()
            private val ENCODED = charArrayOf()
            /**
             * Passed unchanged as the key argument to the second helper for every character.
             */
            private const val KEY = -9116941101604938515L

            // Decodes an obfuscated string through reflectively resolved helper methods.
            private fun decode(count: Int, salt: Char, offset: Int): String {
                // The cursor object is handed to the advancing helper, so the loop index lives in
                // a shared holder rather than a local.
                val cursor = IndexHolder()
                val values = LongArray(count)
                cursor.index = 0
                // Nothing in this loop body changes cursor.index except the helper invoked at the
                // end of each pass, so termination depends on that helper moving it.
                while (cursor.index < count) {
                    val index = cursor.index
                    val symbol = ENCODED[offset + index]
                    // First stage: the code of one encoded symbol is turned into a long by the
                    // helper cached under -572730255.
                    val prepared = unwrapping {
                        var method = MethodCache.lookup(-572730255)
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val seed = NAME_SEED and 3
                            val zero = seed - 1
                            method = MethodCache.resolve(
                                3188 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                43 - signOf(packed),
                                (TextUtils.getCapsMode("", 0, 0) + 9568).toChar(),
                                924680267,
                                false,
                                methodName(seed, zero, zero),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, symbol.code) as Long
                    }
                    // Second stage combines the prepared value with the character's position, KEY
                    // and the salt, so equal symbols at different positions can decode
                    // differently.
                    val decoded = unwrapping {
                        var method = MethodCache.lookup(1318105616)
                        if (method == null) {
                            method = MethodCache.resolve(
                                android.graphics.drawable.Drawable.resolveOpacity(0, 0) + 4118,
                                signOf(Process.getElapsedCpuTime()) + 45,
                                (View.resolveSize(0, 0) + 19123).toChar(),
                                -1538136534,
                                false,
                                methodName(3, 0, 0),
                                arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java, Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, prepared, index.toLong(), KEY, salt.code) as Long
                    }
                    // Results are collected as longs first and converted to characters in a
                    // separate pass below.
                    values[index] = decoded
                    // Advances the shared cursor; the same cache key and helper are used again in
                    // the second loop.
                    unwrapping {
                        var method = MethodCache.lookup(1429364011)
                        if (method == null) {
                            val length = PointF.length(0.0f, 0.0f)
                            method = MethodCache.resolve(
                                signOf(Process.getElapsedCpuTime()) + 4040,
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 77,
                                (52131 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toChar(),
                                -1074591471,
                                false,
                                methodName(0, 0, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                // Second pass; the cursor must be reset to 0 first or this loop would start where
                // the first one stopped.
                val chars = CharArray(count)
                cursor.index = 0
                while (cursor.index < count) {
                    // toInt followed by toChar keeps only the low 16 bits, so a value of 65601
                    // becomes character code 65.
                    chars[cursor.index] = values[cursor.index].toInt().toChar()
                    unwrapping {
                        var method = MethodCache.lookup(1429364011)
                        if (method == null) {
                            method = MethodCache.resolve(
                                (ViewConfiguration.getScrollBarSize() shr 8) + 4041,
                                77 - View.getDefaultSize(0, 0),
                                (52130 - Process.getGidForName("")).toChar(),
                                -1074591471,
                                false,
                                methodName(0, 0, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                // The resulting string has exactly count characters.
                return String(chars)
            }

            // Builds the name of a helper method from the seed bytes.
            private fun methodName(base: Int, index: Int, length: Int): String {
                // For length 0, size is 1, so the loop writes the single byte base + 98 and
                // returns before reading data; methodName(3, 0, 0) gives one byte of value 101.
                var position = index * 3 + 4
                val data = NAME_BYTES
                var value = base + 98
                val size = 1 - length * 4
                val bytes = ByteArray(size)
                val start = position
                if (data == null) {
                    position++
                    value += start
                }
                var count = 0
                while (true) {
                    val next = count + 1
                    bytes[count] = value.toByte()
                    // next equals size only when the buffer is full; each later byte is the
                    // previous value plus the next data byte.
                    if (next == size) {
                        return String(bytes, Charsets.ISO_8859_1)
                    }
                    val b = data!![position]
                    position++
                    value = b + value
                    count = next
                }
            }
        }

    }
    /**
     * The label is prepended to the bitmap's own text form.
     */
    data class Bitmap(val bitmap: android.graphics.Bitmap) : Image() {

        override fun toString(): String {
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            // The sign of the fraction, -1, 0 or 1, becomes the decode offset.
            val label = decode("", if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
            return label.intern() + bitmap + ""
        }

        companion object {
            private val MEMBER_BYTES: ByteArray? = byteArrayOf()
            private val NAME_BYTES: ByteArray? = byteArrayOf()
            private const val NAME_SEED = 229
            private const val KEY = 5942368088250095110L
            /**
             * The unsigned literal keeps its 64-bit pattern as a negative Long; only KEY xor MASK
             * reaches CipherState.prepare.
             */
            private val MASK = 0xece45d975dedad32uL.toLong()

            @JvmStatic
            fun register(low: Long, high: Long) {
                // For example, low 5 and high 1 give 4294967301; a negative low has all upper bits
                // set, so xor inverts high in the top half instead of copying it.
                val combined = low xor (high shl 32)
                // The static field is read with a null receiver, and the first call is made on the
                // object it holds.
                val registry = Registry::class.java.getField("getMediaSet").get(null)
                unwrapping {
                    // Member names are built with the same value in all three parameters, taken
                    // from one byte of MEMBER_BYTES plus one and narrowed to a byte.
                    val seed = (MEMBER_BYTES!![4] + 1).toByte().toInt()
                    val method = Registry::class.java.getMethod(memberName(seed, seed, seed), Int::class.java)
                    method.isAccessible = true
                    method.invoke(registry, 905)
                }
                // Read again after the first call, so the store step gets whatever the field holds
                // at that point.
                val instance = Registry::class.java.getField("getMediaSet").get(null)
                unwrapping {
                    val convert = Long::class.javaObjectType.getMethod(
                        decode("", ViewConfiguration.getKeyRepeatDelay() shr 16).intern(),
                        Long::class.java
                    )
                    convert.isAccessible = true
                    // A static method of the boxed Long class that takes a long; its result is
                    // passed on as the Long argument of the store call.
                    val boxed = convert.invoke(null, combined)
                    val store = Registry::class.java.getMethod(
                        decode("", ExpandableListView.getPackedPositionType(0L)).intern(),
                        Registry::class.java,
                        Int::class.java,
                        Long::class.javaObjectType,
                        Boolean::class.java,
                        Int::class.java,
                        Any::class.java
                    )
                    store.isAccessible = true
                    // Static call whose first argument is the registry instance; the remaining
                    // arguments are the constants 205, false and 4, plus a null last argument.
                    store.invoke(null, instance, 205, boxed, false, 4, null)
                }
            }

            // Decodes an obfuscated string through reflectively resolved helper methods.
            private fun decode(encoded: String?, offset: Int): String {
                val chars = encoded?.toCharArray()
                val state = CipherState()
                // Entries 0 to 3 of the prepared buffer act as a rolling key; decoding starts at
                // entry 4.
                val buffer = CipherState.prepare(KEY xor MASK, chars, offset)
                // The helper cached under 359448991 is the only code in the loop that moves
                // state.position.
                state.position = 4
                while (state.position < buffer.size) {
                    state.offset = state.position - 4
                    val index = state.position
                    // Each entry is xored with one of the first four entries chosen by position
                    // modulo 4; position 9, for example, uses entry 1.
                    val mixed = (buffer[state.position].code xor buffer[state.position % 4].code).toLong()
                    val decoded = unwrapping {
                        var method = MethodCache.lookup(408957760)
                        if (method == null) {
                            val seed = 3 and NAME_SEED
                            val zero = seed - 1
                            method = MethodCache.resolve(
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 3402,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 41,
                                ((ViewConfiguration.getPressedStateDuration() shr 16) + 47621).toChar(),
                                -224303238,
                                false,
                                methodName(seed, zero, zero),
                                arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java)
                            )
                        }
                        (method as Method).invoke(null, mixed, state.offset.toLong(), KEY) as Char
                    }
                    // Decoded characters overwrite the buffer in place, so later iterations read
                    // already decoded entries only through the first four key entries.
                    buffer[index] = decoded
                    unwrapping {
                        var method = MethodCache.lookup(359448991)
                        if (method == null) {
                            method = MethodCache.resolve(
                                4204 - (ViewConfiguration.getTapTimeout() shr 16),
                                signOf(Process.getElapsedCpuTime()) + 36,
                                KeyEvent.normalizeMetaState(0).toChar(),
                                -5401179,
                                false,
                                methodName(0, 0, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    }
                }
                // A 10-entry buffer yields a 6-character string, with the four key entries
                // dropped.
                return String(buffer, 4, buffer.size - 4)
            }

            // Builds the name of a helper method from the seed bytes.
            private fun methodName(base: Int, index: Int, length: Int): String {
                // For length 0, last is 0, so one byte of 100 - 3 * base is returned without
                // reading data; decode's methodName(1, 0, 0) gives 97.
                var value = 100 - base * 3
                val last = length * 4
                var position = 3 - index * 3
                val data = NAME_BYTES
                val bytes = ByteArray(last + 1)
                var count = 0
                if (data == null) {
                    value = position - last
                }
                while (true) {
                    position++
                    bytes[count] = value.toByte()
                    // Each later byte is the previous value minus the next data byte.
                    if (count == last) {
                        return String(bytes, Charsets.ISO_8859_1)
                    }
                    val b = data!![position]
                    count++
                    value -= b
                }
            }

            // Builds the name of a registry method from the member bytes.
            private fun memberName(first: Int, second: Int, third: Int): String {
                // With first, second and third all 1, the result has 9 bytes: it starts at 101,
                // reads data from index 0, and each next byte is the previous one minus a data
                // byte minus 3.
                var value = 103 - second * 2
                val doubled = first * 2
                var position = 4 - third * 4
                val data = MEMBER_BYTES
                val bytes = ByteArray(11 - doubled)
                val last = 10 - doubled
                var count = 0
                if (data == null) {
                    value = last - position - 3
                    position++
                }
                // The result length is 11 - 2 * first, so first must be at most 5 for the array
                // size to be positive.
                while (true) {
                    bytes[count] = value.toByte()
                    if (count == last) {
                        return String(bytes, Charsets.ISO_8859_1)
                    }
                    count++
                    val b = data!![position]
                    position++
                    value = value - b - 3
                }
            }
        }

    }

}
