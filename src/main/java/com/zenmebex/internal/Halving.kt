/*
 * Halves an integer, truncating; yields null when the half is not positive.
 */
package com.zenmebex.internal

internal object Halving {
    val nextHalf: (Int) -> Int? = { value ->
        halfOrNull(value)
    }

    private fun halfOrNull(value : Int) : Int?{
        var result = value / 2
        return if(result > 0) result else null
    }
}
