/*
 * Returns the first element unchanged; an empty array throws an index exception.
 */
package com.zenmebex.internal

private object First : (FloatArray) -> Float {
    override fun invoke(args: FloatArray): Float = args[0]
}
