package com.zenmebex.internal

/** The Java-visible name of [MethodCache] (Java cannot see a typealias). */
object ReflectionCache {
    @JvmStatic fun lookup(id: Int): Any? = MethodCache.lookup(id)
    @JvmStatic fun get(id: Int): Any? = MethodCache.lookup(id)
    @JvmStatic fun find(id: Int): Any? = MethodCache.lookup(id)
    @JvmStatic fun cached(id: Int): Any? = MethodCache.lookup(id)
    @JvmStatic fun getCached(id: Int): Any? = MethodCache.lookup(id)

    @JvmStatic fun resolve(a: Int, b: Int, c: Char, id: Int, s: Boolean, name: String, types: Array<out Class<*>?>): Any =
        MethodCache.resolve(a, b, c, id, s, name, types)
    @JvmStatic fun load(a: Int, b: Int, c: Char, id: Int, s: Boolean, name: String, types: Array<out Class<*>?>): Any =
        MethodCache.resolve(a, b, c, id, s, name, types)
    @JvmStatic fun resolveMember(a: Int, b: Int, c: Char, id: Int, s: Boolean, name: String, types: Array<out Class<*>?>): Any =
        MethodCache.resolve(a, b, c, id, s, name, types)
    @JvmStatic fun resolveStaticMethod(a: Int, b: Int, c: Char, id: Int, s: Boolean, name: String, types: Array<out Class<*>?>): Any =
        MethodCache.resolve(a, b, c, id, s, name, types)
}
