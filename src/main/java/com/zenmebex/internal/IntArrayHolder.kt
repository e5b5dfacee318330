/*
 * Holds an int array, sixteen slots by default, and a mutable count that starts at zero.
 */
package com.zenmebex.internal

internal class IntArrayHolder private constructor(val values: IntArray, var count: Int) {
    constructor() : this(IntArray(16), 0)
}
