/*
 * Returns the absolute value of the first element, ignoring the rest.
 */
package com.zenmebex.internal

import kotlin.math.abs

private object AbsFirst : (FloatArray) -> Float {
    override fun invoke(args: FloatArray): Float = abs(args[0])
}
