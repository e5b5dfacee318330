package com.zenmebex.internal

/** The shared table of reflective field handles. */
object FieldCache {
    @JvmField
    val fields = arrayOfNulls<Any>(1)
}
