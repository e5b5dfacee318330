/*
 * Converts a bitmap into a nested array shaped [1][height][width][3] that holds one red, green,
 * blue byte triple per pixel, with alpha dropped.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Color

fun Bitmap.toRgbArray(): Array<Array<Array<ByteArray>>> =
    Array(1) {
        Array(this.height) { h ->
            Array(this.width) { w ->
                val pixel: Int = this.getPixel(w, h)
                ByteArray(3).apply {
                    // Channel values 0..255 are stored as signed bytes, so a red of 200 becomes
                    // -56.
                    this[0] = Color.red(pixel).toByte()
                    this[1] = Color.green(pixel).toByte()
                    this[2] = Color.blue(pixel).toByte()
                }
            }
        }
    }
