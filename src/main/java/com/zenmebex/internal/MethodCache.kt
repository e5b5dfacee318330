package com.zenmebex.internal

import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap

/**
 * The reflective method resolver that the decoder helpers call under many names.
 *
 * A lookup returns the member stored under its numeric id, or null. A resolve cannot reach its
 * target, whose name is encoded, so it throws [NoSuchMethodException] naming the id (the hash).
 */
object MethodCache {
    private val members = ConcurrentHashMap<Int, Any>()

    /** The shared Gson that MemberCache callers read. */
    val gson: Gson get() = GsonProvider.gson()

    @JvmStatic
    fun lookup(id: Int): Any? = members[id]

    @JvmStatic fun get(id: Int): Any? = lookup(id)
    @JvmStatic fun find(id: Int): Any? = lookup(id)
    @JvmStatic fun cached(id: Int): Any? = lookup(id)
    @JvmStatic fun getCached(id: Int): Any? = lookup(id)
    @JvmStatic fun cachedMethod(id: Int): Any? = lookup(id)
    @JvmStatic fun getCachedMethod(id: Int): Any? = lookup(id)
    @JvmStatic fun findCached(id: Int): Any? = lookup(id)
    @JvmStatic fun cachedMember(id: Int): Any? = lookup(id)

    @JvmStatic
    fun resolve(
        classIndex: Int, nameLength: Int, nameKey: Char, id: Int, isStatic: Boolean,
        name: String, parameterTypes: Array<out Class<*>?>
    ): Any = throw NoSuchMethodException("member $id")

    @JvmStatic fun load(a: Int, b: Int, c: Char, id: Int, s: Boolean, name: String, types: Array<out Class<*>?>): Any =
        resolve(a, b, c, id, s, name, types)
    @JvmStatic fun create(a: Int, b: Int, c: Char, id: Int, s: Boolean, name: String, types: Array<out Class<*>?>): Any =
        resolve(a, b, c, id, s, name, types)
    @JvmStatic fun loadMethod(a: Int, b: Int, c: Char, id: Int, s: Boolean, name: String, types: Array<out Class<*>?>): Any =
        resolve(a, b, c, id, s, name, types)
    @JvmStatic fun resolveMember(a: Int, b: Int, c: Char, id: Int, s: Boolean, name: String, types: Array<out Class<*>?>): Any =
        resolve(a, b, c, id, s, name, types)
    @JvmStatic fun resolveStaticMethod(a: Int, b: Int, c: Char, id: Int, s: Boolean, name: String, types: Array<out Class<*>?>): Any =
        resolve(a, b, c, id, s, name, types)
}

typealias MemberResolver = MethodCache
typealias MemberCache = MethodCache
typealias MethodResolver = MethodCache
typealias MethodLoader = MethodCache
typealias ReflectCache = MethodCache
typealias ReflectionRegistry = MethodCache
typealias RegistryHolder = MethodCache

/** The Java-visible name MethodRegistry of [MethodCache] (Java cannot see a typealias). */
object MethodRegistry {
    @JvmStatic fun lookup(id: Int): Any? = MethodCache.lookup(id)
    @JvmStatic fun find(id: Int): Any? = MethodCache.lookup(id)
    @JvmStatic fun cached(id: Int): Any? = MethodCache.lookup(id)
    @JvmStatic fun findCached(id: Int): Any? = MethodCache.lookup(id)

    @JvmStatic fun resolve(a: Int, b: Int, c: Char, id: Int, s: Boolean, name: String, types: Array<out Class<*>?>): Any =
        MethodCache.resolve(a, b, c, id, s, name, types)
    @JvmStatic fun load(a: Int, b: Int, c: Char, id: Int, s: Boolean, name: String, types: Array<out Class<*>?>): Any =
        MethodCache.resolve(a, b, c, id, s, name, types)
    @JvmStatic fun loadMethod(a: Int, b: Int, c: Char, id: Int, s: Boolean, name: String, types: Array<out Class<*>?>): Any =
        MethodCache.resolve(a, b, c, id, s, name, types)
}
