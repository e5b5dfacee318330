/*
 * Aligns a face bitmap to a fixed 112×112 three-point template and offers a cover-style center
 * crop, with a private string decoder used only for the crop's error message. alignBitmap pads the
 * image into a transparent square, maps three landmark points onto the template with an affine
 * matrix, and downsamples the warped square to 112 pixels, recycling the two intermediate bitmaps.
 * The decoder reads tables and flags that init_2 and init fill when the object is first touched,
 * and it resolves helper methods through reflection using names built by decodeString.
 * BitmapResizer and FaceAligner are aliases of the same object.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

object FaceAlignment {

    /**
     * Checked first in decode: when true, the key bytes drive the table lookups and the other two
     * branches are skipped.
     */
    private var PASSING = false

    /**
     * Byte table read by decodeString at positions advanced by loopControl.
     */
    private var PRESSED: ByteArray? = null

    /**
     * Source chars that decode maps one by one through a resolved method to build its lookup
     * table; null leaves that table null.
     */
    private var READ_COMMITTED: CharArray? = null

    /**
     * Argument of the resolved offset method in decode; the Int it returns is subtracted from
     * every looked-up char.
     */
    private var SYNCHRONIZED = 0

    /**
     * Selects the initialIv branch of decode, but only when PASSING is false.
     */
    private var TAG_BASELINE = false

    /**
     * Runs after the property initializers above because Kotlin executes them in textual order, so
     * the values set here are not reset; init_2 fills PRESSED before init sets the rest.
     */
    init {
        init_2()
        init()
    }

    /**
     * Expects points to hold at least three rows of two normalized coordinates, which warpBitmap
     * scales by the bitmap's width and height. The input bitmap is not recycled; the caller owns
     * both it and the returned 112×112 bitmap.
     */
    @JvmStatic
    fun alignBitmap(bitmap: Bitmap, points: Array<DoubleArray>): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        // The square side is the longer edge so the whole image fits; a 300×200 input gives size
        // 300.
        val size = Math.max(width, height)
        // Landmark targets in a 112×112 frame, one [x, y] per row, matched row by row with points.
        val dst = arrayOf(
            doubleArrayOf(38.2946, 51.6963),
            doubleArrayOf(73.5318, 51.5014),
            doubleArrayOf(56.0252, 71.7366)
        )
        // Moves the template into the size-pixel square: with size 224 the first point becomes
        // (76.5892, 103.3926).
        scaleTemplatePoints(dst, size.toDouble(), 112.0)
        val squareBitmap = toSquare(bitmap, size)
        val warpedBitmap = warpBitmap(squareBitmap, width, height, points, dst, size)
        // Downscaling by size/112 brings the template coordinates back to 112-pixel positions;
        // filtering is off.
        val finalBitmap = scaleBitmap(warpedBitmap, 112)
        squareBitmap.recycle()
        warpedBitmap.recycle()
        return finalBitmap
    }

    /**
     * Scales the bitmap to cover a width×height target, centers it and clips the overflow; height
     * comes before width in the parameters. Example: a 200×100 bitmap into 100×100 takes max(0.5,
     * 1.0) = 1.0, giving the rect (-50, 0, 150, 100).
     */
    @JvmStatic
    fun centerCrop(bitmap: Bitmap, height: Int, width: Int): Bitmap {
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        val size =
            Math.max(
                width.toFloat() / bitmapWidth.toFloat(),
                height.toFloat() / bitmapHeight.toFloat()
            )
        val newWidth = bitmapWidth.toFloat() * size
        val newHeight = bitmapHeight.toFloat() * size
        val left = (width.toFloat() - newWidth) / 2.0f
        val top = (height.toFloat() - newHeight) / 2.0f
        val intRect = RectF(left, top, newWidth + left, newHeight + top)
        val config = bitmap.config
        // The result reuses the source's config; a null config goes to the error branch instead.
        if (config != null) {
            val result = Bitmap.createBitmap(width, height, config)
            Canvas(result).drawBitmap(bitmap, null, intRect, null)
            return result
        } else {
            // The exception message is produced by decode into this one-slot array.
            val output = arrayOfNulls<Any>(1)
            decode(null, 127 - TextUtils.getTrimmedLength(""), null, "", output)
            throw IllegalArgumentException((output[0] as String).intern())
        }
    }

    /**
     * Draws the bitmap at the top-left of a transparent square, so the padding lies on the right
     * or bottom and landmark pixel coordinates stay unchanged.
     */
    private fun toSquare(bitmap: Bitmap, size: Int): Bitmap {
        val square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(square)
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null)
        return square
    }

    /**
     * Fits the affine transform that sends the three landmarks to the three template points and
     * draws the square through it onto a new size×size canvas; areas with no source stay
     * transparent. width and height are the original image's, so x 0.5 on a 300-wide image becomes
     * 150.
     */
    private fun warpBitmap(
        bitmap: Bitmap,
        width: Int,
        height: Int,
        biometricKeyValue: Array<DoubleArray>,
        dst: Array<DoubleArray>,
        size: Int
    ): Bitmap {
        val warped = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(warped)
        val src = floatArrayOf(
            biometricKeyValue[0][0].toFloat() * width.toFloat(),
            biometricKeyValue[0][1].toFloat() * height.toFloat(),
            biometricKeyValue[1][0].toFloat() * width.toFloat(),
            biometricKeyValue[1][1].toFloat() * height.toFloat(),
            biometricKeyValue[2][0].toFloat() * width.toFloat(),
            biometricKeyValue[2][1].toFloat() * height.toFloat()
        )
        val dstFloat = floatArrayOf(
            dst[0][0].toFloat(),
            dst[0][1].toFloat(),
            dst[1][0].toFloat(),
            dst[1][1].toFloat(),
            dst[2][0].toFloat(),
            dst[2][1].toFloat()
        )
        val matrix = Matrix()
        // With three point pairs, setPolyToPoly fits rotation, scale, shear and translation
        // together.
        matrix.setPolyToPoly(src, 0, dstFloat, 0, 3)
        canvas.drawBitmap(bitmap, matrix, null)
        return warped
    }

    private fun scaleBitmap(bitmap: Bitmap, size: Int): Bitmap {
        return Bitmap.createScaledBitmap(bitmap, size, size, false)
    }

    /**
     * Divides each coordinate by scaleH and multiplies by scaleW in place, so the caller's array
     * changes; only three rows and two columns are touched.
     */
    private fun scaleTemplatePoints(dst: Array<DoubleArray>, scaleW: Double, scaleH: Double) {
        for (row in 0 until 3) {
            for (col in 0 until 2) {
                val scaled = (dst[row][col] / scaleH) * scaleW
                dst[row][col] = scaled
            }
        }
    }

    // Decodes an obfuscated string into output[0]; the char table and the offset are resolved through reflection.
    private fun decode(
        initialIv: String?,
        shift: Int,
        input: IntArray?,
        key: String?,
        output: Array<Any?>
    ) {
        // ISO-8859-1 gives one byte per char; these bytes are used only in the PASSING branch.
        val ivArray: ByteArray? = key?.toByteArray(Charsets.ISO_8859_1)
        val inputIvStr = initialIv?.toCharArray()

        // Shared cursor: index and length live in this object so the reflectively invoked advance
        // method can move index.
        val direction = DecodeState()
        val originalIv = READ_COMMITTED
        val iv: CharArray?
        if (originalIv != null) {
            val mapped = CharArray(originalIv.size)
            for (index in originalIv.indices) {
                val mappedChar = try {
                    var mapMethod = MethodCache.get(-1689325443)
                    if (mapMethod == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val fractionSign = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
                        mapMethod = MethodCache.resolve(
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 4373,
                            45 - Gravity.getAbsoluteGravity(0, 0),
                            (fractionSign + 29075).toChar(),
                            1905239111,
                            false,
                            decodeString(0, 0, 2),
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                        )
                    }
                    (mapMethod as Method).invoke(null, originalIv[index].code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures, so the underlying cause is rethrown when present.
                    throw e.cause ?: e
                }
                mapped[index] = mappedChar
            }
            iv = mapped
        } else {
            iv = null
        }

        // Offset obtained by invoking a resolved method on SYNCHRONIZED, then subtracted from each
        // table char below.
        val decoded = try {
            var offsetMethod = MethodCache.get(-1695856741)
            if (offsetMethod == null) {
                offsetMethod = MethodCache.resolve(
                    2074 - (android.os.Process.myPid() shr 22),
                    88 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    (64399 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                    1881805729,
                    false,
                    decodeString(0, 0, 0),
                    arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                )
            }
            (offsetMethod as Method).invoke(null, SYNCHRONIZED) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Branches are tried in the order PASSING, TAG_BASELINE, then the int input; each writes
        // output[0] and returns.
        if (PASSING) {
            // Reads the key bytes in reverse order; the index is advanced by the resolved method.
            val bytes = ivArray!!
            direction.length = bytes.size
            val result = CharArray(direction.length)
            direction.index = 0
            while (direction.index < direction.length) {
                // Result char i comes from key byte length-1-i plus shift, used as a table index;
                // with three bytes, result[0] reads bytes[2].
                val pos = bytes[direction.length - 1 - direction.index]
                val challengeVal = (pos + shift)
                result[direction.index] = (iv!![challengeVal].code - decoded).toChar()
                // The loop depends on this call to move direction.index; the cursor is passed as
                // both arguments.
                try {
                    var advanceMethod = MethodCache.get(13928228)
                    if (advanceMethod == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val nanosSign = if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1
                        advanceMethod = MethodCache.resolve(
                            nanosSign + 3187,
                            Color.alpha(0) + 44,
                            (View.MeasureSpec.getMode(0) + 9568).toChar(),
                            -367668450,
                            false,
                            decodeString(0, 0, 1),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advanceMethod as Method).invoke(null, direction, direction)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            output[0] = String(result)
            return
        }

        if (TAG_BASELINE) {
            // Reads the initial chars in reverse order; the index is advanced by the resolved method.
            val chars = inputIvStr!!
            direction.length = chars.size
            val out = CharArray(direction.length)
            direction.index = 0
            while (direction.index < direction.length) {
                val rev = chars[direction.length - 1 - direction.index]
                // Here the shift is subtracted from the char code instead of added.
                val challengeVal = (rev.code - shift)
                out[direction.index] = (iv!![challengeVal].code - decoded).toChar()
                try {
                    var advanceMethod = MethodCache.get(13928228)
                    if (advanceMethod == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val degreesSign = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
                        advanceMethod = MethodCache.resolve(
                            3187 - TextUtils.lastIndexOf("", '0'),
                            44 - degreesSign,
                            (Gravity.getAbsoluteGravity(0, 0) + 9568).toChar(),
                            -367668450,
                            false,
                            decodeString(0, 0, 1),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advanceMethod as Method).invoke(null, direction, direction)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            output[0] = String(out)
            return
        }

        // Reads the int input in reverse order.
        val ints = input!!
        direction.length = ints.size
        val decrypted = CharArray(direction.length)
        direction.index = 0
        while (direction.index < direction.length) {
            val ivChar = ints[direction.length - 1 - direction.index]
            val challengeVal = (ivChar - shift)
            decrypted[direction.index] = (iv!![challengeVal].code - decoded).toChar()
            // Unlike the two branches above, this loop advances the index itself.
            direction.index++
        }
        output[0] = String(decrypted)
    }

    /**
     * Sets the lookup table to an empty array, stores the offset argument and turns on both branch
     * flags, so decode takes the key branch.
     */
    private fun init() {
        val size = 0
        READ_COMMITTED = CharArray(size)

        val prime = 1898751143

        SYNCHRONIZED = prime
        PASSING = true
        TAG_BASELINE = true
    }

    /**
     * Leaves PRESSED non-null, so decodeString skips its null adjustment.
     */
    private fun init_2() {
        val size = 0
        PRESSED = ByteArray(size)
    }

    // Builds a short method name from the byte table; each byte becomes the low half of a char.
    private fun decodeString(
        keyDerivation: Byte,
        messageBlockLength: Short,
        counter: Int
    ): String {
        // Output length is 1 - 2·keyDerivation and the loop stops once currentPos reaches
        // -2·keyDerivation; every caller here passes 0, so one byte is written and the table is
        // never read.
        var currentByte = counter + 114
        val arrayLength = keyDerivation * 2
        val table = PRESSED
        var loopControl = 3 - messageBlockLength * 3
        val outputBuffer = ByteArray(1 - arrayLength)
        val startLoop = 0 - arrayLength
        var currentPos = 0

        // Only a null table shifts the first byte by loopControl.
        if (table == null) {
            currentByte = loopControl + currentByte
        }

        while (true) {
            loopControl++
            outputBuffer[currentPos] = currentByte.toByte()
            if (currentPos == startLoop) {
                // Bytes are masked to 0..255 before becoming chars, so negative bytes map to the
                // upper half rather than to negative codes.
                return String(CharArray(outputBuffer.size) { (outputBuffer[it].toInt() and 0xff).toChar() })
            }
            currentPos++
            currentByte = table!![loopControl] + currentByte
        }
    }
}

/**
 * Both aliases refer to FaceAlignment itself; no separate type is created.
 */
typealias BitmapResizer = FaceAlignment

typealias FaceAligner = FaceAlignment
