package com.zenmebex.internal

/** Another name of [MethodCache]: [getMaskUnix] is its lookup, [setFontUri] its resolve. */
object Base64Reader {
    fun getMaskUnix(id: Int): Any? = MethodCache.lookup(id)

    fun setFontUri(a: Int, b: Int, c: Char, id: Int, s: Boolean, name: String, types: Array<out Class<*>?>): Any =
        MethodCache.resolve(a, b, c, id, s, name, types)
}
