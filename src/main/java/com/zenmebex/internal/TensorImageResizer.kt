/*
 * Resizes a TensorImage to a fixed target height and width as a TensorFlow Lite ImageOperator.
 * apply rejects non-RGB images through SupportPreconditions, using a message string produced by
 * the companion's decoder. It then swaps in a scaled or center-cropped bitmap and returns the same
 * image object. The output-size queries ignore the input dimensions, and inverseTransform scales a
 * point back by input over target on each axis. The decoder reads mutable static state and gets
 * Method objects from MethodCache, building their names with methodName.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import org.tensorflow.lite.support.common.internal.SupportPreconditions
import org.tensorflow.lite.support.image.ColorSpaceType
import org.tensorflow.lite.support.image.ImageOperator
import org.tensorflow.lite.support.image.TensorImage
import java.lang.reflect.Method

public class TensorImageResizer(
    private val targetHeight: Int,
    private val targetWidth: Int
) : ImageOperator {
    override fun apply(image: TensorImage): TensorImage {
        // Identity comparison on the enum constant, so only the RGB space passes.
        val isRgb = image.getColorSpaceType() === ColorSpaceType.RGB
        val decoded = arrayOfNulls<Any>(1)
        // The message is decoded before the check, so decoding runs on every call, even for valid
        // images; the offset comes to 127 because MeasureSpec.getSize(0) is 0.
        decodeStringArray(null, 127 - View.MeasureSpec.getSize(0), null, "", decoded)
        SupportPreconditions.checkArgument(
            isRgb,
            (decoded[0] as String).intern() + image.getColorSpaceType().name,
        )
        // Dimensions are taken from the original bitmap, before load replaces it.
        val height: Int = image.getBitmap().getHeight()
        val width: Int = image.getBitmap().getWidth()

        val bitmap: Bitmap
        // Images at least as large as the target are scaled directly; smaller ones go through the resizer.
        if (height >= targetHeight && width >= targetWidth) {
            // Width and height are set independently, so the aspect ratio is not kept; true
            // requests filtered scaling.
            bitmap = Bitmap.createScaledBitmap(image.getBitmap(), targetWidth, targetHeight, true)
        } else {
            // Argument order here is height then width, unlike createScaledBitmap's width then
            // height.
            bitmap = BitmapResizer.centerCrop(image.getBitmap(), targetHeight, targetWidth)
        }

        // The caller's TensorImage is changed in place and then returned.
        image.load(bitmap)
        return image
    }

    override fun getOutputImageHeight(height: Int, width: Int): Int {
        return this.targetHeight
    }

    override fun getOutputImageWidth(height: Int, width: Int): Int {
        return this.targetWidth
    }

    public override fun inverseTransform(point: PointF, height: Int, width: Int): PointF {
        // Example: with a target width of 224 and an input width of 448, x = 100 maps to 100 * 448
        // / 224 = 200, computed in float.
        return PointF(point.x * width / targetWidth, point.y * height / targetHeight)
    }

    companion object {
        /**
         * Byte table read by methodName when it builds reflected method names.
         */
        private var nameBytes: ByteArray? = byteArrayOf()
        private var nameSeed = 215
        /**
         * Optional table; when non-null it is remapped character by character before use.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * Passed to a reflected int method whose result is subtracted from every decoded char.
         */
        private var key = 1898751216
        /**
         * The flags pick the branch: bytes first, then chars, and int codes only when both are
         * false.
         */
        private var decodeFromChars = true
        private var decodeFromBytes = true

        // Decodes an obfuscated string and stores the result in out[0].
        private fun decodeStringArray(
            chars: String?,
            offset: Int,
            codes: IntArray?,
            encoded: String?,
            out: Array<Any?>
        ) {
            // ISO-8859-1 gives one byte per char, and Kotlin bytes are signed, so values above 127
            // become negative before the offset is added.
            val bytes = encoded?.toByteArray(Charsets.ISO_8859_1)
            val charInput = chars?.toCharArray()
            // Index and length live in this object so that the reflected advancer can update the
            // loop position.
            val cursor = DecoderCursor()
            var table = charTable
            // Builds a new array of mapped chars; charTable itself is left unchanged.
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    val mappedChar: Char = try {
                        // The Method is loaded only when the cache lookup by id misses.
                        var method = MethodCache.lookup(-1689325443)
                        if (method == null) {
                            val first = 4373 - KeyEvent.keyCodeFromString("")
                            val second = View.getDefaultSize(0, 0) + 45
                            val elapsedNanos = SystemClock.elapsedRealtimeNanos()
                            // The third argument depends on the sign of elapsedRealtimeNanos: -1,
                            // 0 or 1.
                            val third = (29076 - (if (elapsedNanos < 0L) -1 else if (elapsedNanos == 0L) 0 else 1)).toChar()
                            val start: Byte = -1
                            val nameLength = (start + 1).toByte()
                            method = MethodCache.load(
                                first, second, third, 1905239111, false,
                                methodName(start.toInt(), nameLength, nameLength.toShort()),
                                arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                            )
                        }
                        (method as Method).invoke(null, table[index].code) as Char
                    } catch (e: Throwable) {
                        // Unwraps reflection's wrapper exception so the underlying error
                        // propagates; with no cause, the original is rethrown.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }

            // Computed once per call and applied to every output char.
            val keyValue: Int = try {
                var method = MethodCache.lookup(-1695856741)
                if (method == null) {
                    val first = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2074
                    val maxVolume = AudioTrack.getMaxVolume()
                    val second = 89 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                    val third = (TextUtils.indexOf("", '0', 0, 0) + 64400).toChar()
                    val start: Byte = -1
                    val nameLength = (start + 3).toByte()
                    method = MethodCache.load(
                        first, second, third, 1881805729, false,
                        methodName(start.toInt(), nameLength, (nameLength - 2).toShort()),
                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                    )
                }
                (method as Method).invoke(null, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (decodeFromBytes) {
                // Requires encoded to be non-null; otherwise !! throws.
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    // Input is read from the end, so the output is reversed; each byte plus offset
                    // indexes the table.
                    result[cursor.index] =
                        (table!![bytes[cursor.length - 1 - cursor.index] + offset].code - keyValue).toChar()
                    // The reflected method advances the cursor.
                    try {
                        var method = MethodCache.lookup(13928228)
                        if (method == null) {
                            val first = 3188 - TextUtils.getTrimmedLength("")
                            val second = 44 - ((Process.getThreadPriority(0) + 20) shr 6)
                            val third = (9568 - TextUtils.getTrimmedLength("")).toChar()
                            val start: Byte = -1
                            val nameLength = (-start).toByte()
                            method = MethodCache.load(
                                first, second, third, -367668450, false,
                                methodName(start.toInt(), nameLength, (nameLength - 1).toShort()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Returning here keeps the later branches from overwriting out[0].
                out[0] = String(result)
                return
            }

            if (decodeFromChars) {
                // Requires chars to be non-null.
                cursor.length = charInput!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    result[cursor.index] =
                        (table!![charInput[cursor.length - 1 - cursor.index].code - offset].code - keyValue).toChar()
                    try {
                        var method = MethodCache.lookup(13928228)
                        if (method == null) {
                            val first = 3188 - TextUtils.indexOf("", "", 0, 0)
                            val second = 44 - (ViewConfiguration.getTapTimeout() shr 16)
                            val third = (9568 - TextUtils.indexOf("", "")).toChar()
                            val start: Byte = -1
                            val nameLength = (-start).toByte()
                            method = MethodCache.load(
                                first, second, third, -367668450, false,
                                methodName(start.toInt(), nameLength, (nameLength - 1).toShort()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }

            // Fallback branch; requires codes to be non-null.
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                result[cursor.index] =
                    (table!![codes[cursor.length - 1 - cursor.index] - offset].code - keyValue).toChar()
                // Advances directly, with no reflected call.
                cursor.index++
            }
            out[0] = String(result)
        }

        // Builds a reflected method name from the name byte table.
        private fun methodName(start: Int, seed: Byte, length: Short): String {
            // Position is incremented before each store, so with start -1 the first table read is
            // at index 4.
            var position = start + 4
            val source = nameBytes
            // The result holds length * 2 + 1 bytes, for example 3 bytes when length is 1.
            val last = length * 2
            var value = 116 - seed
            val result = ByteArray(last + 1)
            var index = -1
            // With no table, the first value is shifted by the position; any later step still
            // dereferences source.
            if (source == null) {
                value = position + value
                index = -1
            }
            while (true) {
                index++
                position++
                result[index] = value.toByte()
                if (index == last) {
                    // Each byte is masked to 0..255 so that negative bytes map to high chars
                    // rather than sign-extended ones.
                    return String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                }
                // Each next value is a running sum of the previous value and the next table byte,
                // truncated by toByte when stored.
                value = source!![position] + value
            }
        }
    }
}
