/*
 * Copies a bitmap into a nested float array holding one batch entry, indexed by row (y), then by
 * column (x), reading each pixel with getPixel.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Color

internal object BitmapPixelConverter {

    // Returns a [1][height][width][3] array of RGB channel values.
    @JvmStatic
    fun toFloatPixels(bitmap: Bitmap): Array<Array<Array<FloatArray>>> =
        Array(1) { Array(bitmap.height) { y ->
            Array(bitmap.width) { x ->
                val pixel = bitmap.getPixel(x, y)
                // Channel values stay in the 0–255 range without scaling, and alpha is dropped.
                floatArrayOf(Color.red(pixel).toFloat(), Color.green(pixel).toFloat(), Color.blue(pixel).toFloat())
            }
        } }
}

internal typealias BitmapTensorConverter = BitmapPixelConverter
