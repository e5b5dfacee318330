package com.zenmebex.internal

import android.util.Base64

import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec

/**
 * Builds a signed compact JWS from a payload and a set of header values.
 * All constant strings are decoded at runtime from an encoded character table.
 */
class JwsTokenBuilder {

    companion object {

        private var scrambleKey: ByteArray? = byteArrayOf()
        private var seed: Int = 84

        private lateinit var charTable: CharArray
        private var packedSeed: Long = 0L

        init {
            initCharTable()
        }

        private val defaultHeaderValue: String = decodeString(64, 0.toChar(), 1644).intern()
        private val encodedPrivateKey: String = decodeString(1624, 25450.toChar(), 0).intern()

        /**
         * Loads the built-in PKCS#8 private key used when no key is passed to [build].
         */
        private fun loadPrivateKey(): PrivateKey {
            val ASN1_String = decodeString(1624, 25450.toChar(), 0).intern()
            val keySpec = PKCS8EncodedKeySpec(Base64.decode(ASN1_String, Base64.DEFAULT))
            return KeyFactory.getInstance(decodeString(3, 52690.toChar(), 1624).intern()).generatePrivate(keySpec)
        }

        /**
         * Signs [decryptSystemField] as the payload of a JWS with the given headers.
         *
         * @param decryptSystemField payload to sign
         * @param formatSystemData header names and values
         * @param key signing key; the built-in key is used when null
         * @return the compact serialization of the JWS
         */
        @JvmStatic
        fun build(
            decryptSystemField: String,
            formatSystemData: Map<String, String?> = mapOf(
                decodeString(3, 24313.toChar(), 1627).intern() to decodeString(5, 19043.toChar(), 1630).intern(),
                decodeString(3, 3279.toChar(), 1635).intern() to decodeString(3, 0.toChar(), 1638).intern(),
                decodeString(3, 55980.toChar(), 1641).intern() to decodeString(64, 0.toChar(), 1644).intern(),
            ),
            key: PrivateKey? = null,
        ): String {
            return serialize(decryptSystemField, formatSystemData, key)
        }

        private fun serialize(s: String, map: Map<String, String?>, key: PrivateKey?): String {
            val jws = JwsSignature()
            jws.setPayload(s)
            for ((k, v) in map) {
                jws.setHeader(k, v)
            }
            jws.setKey(key ?: loadPrivateKey())
            return jws.getCompactSerialization()
        }

        /**
         * Decodes [length] characters of [charTable] starting at [offset] with [key],
         * using helper methods resolved through reflection.
         */
        private fun decodeString(length: Int, key: Char, offset: Int): String {
            val counter = IndexCounter()
            val tempArray = LongArray(length)
            counter.index = 0
            try {
                while (counter.index < length) {
                    val index = counter.index
                    val encoded = charTable[offset + index]
                    val mixed = cachedMethod(-572730255, 3188, 44, 9568.toChar(), 924680267, 1, Int::class.java)
                        .invoke(null, encoded.code) as Long
                    tempArray[index] = cachedMethod(
                        1318105616, 4118, 46, 19123.toChar(), -1538136534, 3,
                        Long::class.java, Long::class.java, Long::class.java, Int::class.java,
                    ).invoke(null, mixed, index.toLong(), packedSeed, key.code) as Long
                    advance(counter)
                }
                val charArray = CharArray(length)
                counter.index = 0
                while (counter.index < length) {
                    charArray[counter.index] = tempArray[counter.index].toInt().toChar()
                    advance(counter)
                }
                return String(charArray)
            } catch (e: Throwable) {
                // Unwrap exceptions thrown by the reflectively invoked methods
                throw e.cause ?: e
            }
        }

        /** Moves the counter on by one through the reflectively resolved step method. */
        private fun advance(counter: IndexCounter) {
            cachedMethod(1429364011, 4041, 77, 52131.toChar(), -1074591471, 0, Any::class.java, Any::class.java)
                .invoke(null, counter, counter)
        }

        /** Returns the cached method for [id], resolving it when it is not cached yet. */
        private fun cachedMethod(
            id: Int,
            nameOffset: Int,
            nameLength: Int,
            nameKey: Char,
            signature: Int,
            nameByte: Byte,
            vararg parameterTypes: Class<*>,
        ): Method {
            var method = MethodCache.lookup(id)
            if (method == null) {
                method = MethodCache.resolve(
                    nameOffset, nameLength, nameKey, signature, false,
                    methodName(nameByte, 0, 0), arrayOf(*parameterTypes),
                )
            }
            return method as Method
        }

        private fun initCharTable() {
            val charArray = CharArray(1708)
            val byteArray = "".toByteArray(Charsets.ISO_8859_1)
            ByteBuffer.wrap(byteArray).asCharBuffer().get(charArray, 0, 1708)
            charTable = charArray
            packedSeed = 8563274047759481288L
        }

        /** Builds a method name from [scrambleKey]. */
        private fun methodName(b: Byte, b1: Byte, b2: Byte): String {
            val bytes = scrambleKey
            var index = 4 - b2 * 2
            val doubled = b1 * 2
            var value = b + 98
            val out = ByteArray(1 - doubled)
            val last = 0 - doubled
            var pos = 0
            if (bytes == null) {
                value -= index
                index++
            }
            while (true) {
                out[pos] = value.toByte()
                if (pos == last) {
                    // Each byte becomes one character with a zero high byte
                    return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                }
                pos++
                val next = bytes!![index]
                index++
                value -= next
            }
        }
    }
}
