/*
 * A TextureView that keeps a fixed width-to-height ratio and, after each layout, scales itself so
 * its laid-out height matches its parent's height. setAspectRatio stores the ratio and requests a
 * new layout. onMeasure then shrinks one side to fit that ratio inside the given spec sizes.
 * onLayout works out a uniform scale from the parent's height, then logs and applies it when it
 * differs from the current scale. The companion builds message text at runtime through
 * decodeString, which finds its helper methods reflectively via MethodCache and methodName.
 */
package com.zenmebex.liveness.sdk.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.TextureView
import android.view.View

import com.zenmebex.internal.DecodeCursor
import com.zenmebex.internal.EventLogger
import com.zenmebex.internal.InternalState
import com.zenmebex.internal.MethodCache
import com.zenmebex.liveness.sdk.core.OzLivenessSDK

import java.lang.reflect.Method

class AutoFitTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    TextureView(context, attrs, defStyle) {

    companion object {
        private var stringData : ByteArray? = null
        private var stringSeed = 0

        init {
            initStringData()
        }

        private val encodedChars = charArrayOf()
        private val decodeKey = -1549449934655718497L

        // Decodes an obfuscated string from encodedChars using reflectively resolved helpers.
        private fun decodeString(len: Int, padChar: Char, packKey: Int, out: Array<Any?>) {
            val values = DecodeCursor()
            // First pass: each char at encodedChars[packKey + i] becomes a Long through one
            // helper, then a second helper mixes it with its index, decodeKey and padChar; the
            // results are stored in packedArray.
            val packedArray = LongArray(len)
            values.position = 0
            while (values.position < len) {
                val index = values.position
                val encoded = encodedChars[packKey + index]
                val charValue = try {
                    val method = MethodCache.lookup(-572730255)
                        ?: MethodCache.resolve(
                            3188, 44, 9568.toChar(), 924680267, false, methodName(0, 0, 2),
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                        )
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Rethrows the cause so the helper's own exception surfaces instead of the
                    // reflection wrapper around it.
                    throw e.cause ?: e
                }
                val mixed = try {
                    val method = MethodCache.lookup(1318105616)
                        ?: MethodCache.resolve(
                            4118, 46, 19123.toChar(), -1538136534, false, methodName(0, 0, 0),
                            arrayOf<Class<*>>(
                                Long::class.javaPrimitiveType!!,
                                Long::class.javaPrimitiveType!!,
                                Long::class.javaPrimitiveType!!,
                                Int::class.javaPrimitiveType!!
                            )
                        )
                    (method as Method).invoke(null, charValue, index.toLong(), decodeKey, padChar.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                packedArray[index] = mixed
                advanceCursor(values)
            }
            val cs = CharArray(len)
            values.position = 0
            while (values.position < len) {
                // Second pass: only the low 16 bits of each mixed value are kept, giving one
                // UTF-16 char.
                cs[values.position] =
                    (packedArray[values.position] and 0xFFFF).toInt().toChar()
                advanceCursor(values)
            }
            // The result comes back through out[0] rather than a return value, so callers pass a
            // one-element array.
            out[0] = cs.concatToString()
        }

        // Moves the cursor to the next position through a reflectively resolved helper.
        private fun advanceCursor(cursor: DecodeCursor) {
            try {
                val method = MethodCache.lookup(1429364011)
                    ?: MethodCache.resolve(
                        4041, 77, 52131.toChar(), -1074591471, false, methodName(0, 0, 3),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a helper method name from stringData.
        private fun methodName(first: Byte, second: Byte, base: Int): String {
            var value = 101 - base
            val shift = first * 2
            var index = second * 3 + 4
            val data = stringData
            // With first = 0, bytes has one slot and last is 0, so the loop stores 101 - base and
            // returns at once without reading data; longer names need a negative first.
            val bytes = ByteArray(1 - shift)
            val last = 0 - shift
            // When stringData is null, value takes in the current index and index moves ahead by
            // one before the loop starts.
            if (data == null) {
                val next = index + 1
                value = index + value
                index = next
            }
            var pos = 0
            while (true) {
                bytes[pos] = value.toByte()
                if (pos == last) {
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                value += data!![index]
                index++
                pos++
            }
        }

        private fun initStringData() : Unit  {
            stringData = ByteArray(0)
            stringSeed = 102
        }
    }


    /**
     * Width:height ratio, 3:4 until setAspectRatio is given two positive sides.
     */
    private var ratio = Size(3,4)

    fun setAspectRatio(width: Int, height: Int) {
        // Negative sides throw. Zero sides get past this check but are dropped below, so the old
        // ratio stays while a layout is still requested.
        if (width < 0 || height < 0) {
            val values = arrayOfNulls<Any>(1)
            decodeString(24, 0.toChar(), 0, values)
            throw IllegalArgumentException((values[0] as String).intern())

        }
        val size: Size?
        val candidate = Size(width, height)
        size = if (candidate.width > 0 && candidate.height > 0) candidate else null

        size?.let {
            ratio = it
        }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Compares the spec's shape with the ratio by cross-multiplying, which avoids division.
        // Example with ratio 3:4: a 1080x1920 spec gives 4320 < 5760, so it measures 1080x1440; a
        // 1080x1200 spec gives 4320 >= 3600, so it measures 900x1200.
        if (ratio.height * width < ratio.width * height) {
            setMeasuredDimension(
                width,
                width * ratio.height / ratio.width

            )
        } else {
            setMeasuredDimension(
                height * ratio.width / ratio.height,
                height
            )
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val parentView = (parent as? View)
        // Scale is the parent's height over this view's laid-out height, or 1 when the parent
        // isn't a View or the laid-out height is zero. Example: 1440 tall inside a 1920 parent
        // gives about 1.333.
        val scale = parentView?.height?.toFloat()?.takeIf { bottom > top }?.let { height -> height / (bottom - top) } ?: 1f
        if (scaleX != scale || scaleY != scale || scale.isNaN()) {
            val args = arrayOfNulls<Any>(3)
            args[0] = OzLivenessSDK.logger
            val prefix = arrayOfNulls<Any>(1)
            decodeString(13, 7385.toChar(), 24, prefix)
            args[1] = (prefix[0] as String).intern()
            val message = arrayOfNulls<Any>(1)
            decodeString(18, 0.toChar(), 37, message)
            args[2] = (message[0] as String).intern() + scale
            // args holds the logger, a decoded prefix and a decoded message with the scale
            // appended. These go to EventLogger.dispatch with four Counter values; first and
            // second are drawn before the two taken inline.
            val first = InternalState.Counter.next()
            val second = InternalState.Counter.next()
            EventLogger.dispatch(InternalState.Counter.next(), -1571076259, second, args, first,
                InternalState.Counter.next(), 1571076261)
            // Applied after logging, so the message shows the new scale before it takes effect on
            // the view.
            scaleX = scale
            scaleY = scale
        }
    }
}
