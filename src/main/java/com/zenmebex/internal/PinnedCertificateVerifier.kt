/*
 * Checks TLS hostnames by combining public-key pinning with OkHttp's standard hostname check. At
 * construction, pins whose expiry falls after pinDate are kept and their base64 hashes decoded
 * into a set. verify cleans the peer chain, finds the first certificate whose public-key hash is
 * in that set, logs the match, and then still requires the hostname to match. It throws
 * SSLPeerUnverifiedException when pins exist but nothing matches or no certificates were
 * presented; with no live pins it falls back to the hostname check alone. The companion holds
 * reflective helpers that assemble strings from tables and call methods resolved through
 * MethodCache and HookRegistry.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.network.SslPin
import java.lang.reflect.Method
import java.security.cert.X509Certificate
import java.util.Date
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import okhttp3.internal.tls.CertificateChainCleaner
import okhttp3.internal.tls.OkHostnameVerifier
import okio.ByteString
import okio.ByteString.Companion.decodeBase64

/**
 * Hostname verifier that accepts a connection only when a certificate of the cleaned chain
 * matches one of the SSL pins that have not yet expired and the host name matches the certificate.
 */
class PinnedCertificateVerifier internal constructor(
    hashes: List<SslPin>,
    private val cleaner: CertificateChainCleaner,
    private val pinDate: Date = Date(),
    private val errorLogger: ErrorLogger,
) : HostnameVerifier {

    /**
     * after() is strict, so a pin expiring exactly at pinDate is dropped. okio's decodeBase64
     * returns null for malformed input, which is why the set holds ByteString? and may contain
     * null.
     */
    private val pinHashes = hashes.filter { it.expiredAt.after(pinDate) }
        .map { it.hash.decodeBase64() }
        .toSet()

    /**
     * @return Set of the base64-decoded hashes of the pins that have not yet expired
     */
    fun getPinHashes(): Set<ByteString?> = pinHashes

    /**
     * s is the host name being connected to; the same value is used to clean the chain and for the
     * final hostname check.
     */
    override fun verify(s: String, session: SSLSession?): Boolean {
        // An empty pin set (none supplied, or all expired) skips pinning and goes straight to the
        // fallback at the end.
        if (pinHashes.isNotEmpty()) {
            val peerCertificates = session?.peerCertificates
            if (peerCertificates != null && peerCertificates.isNotEmpty()) {

                // Matching runs over the cleaned chain rather than the order the server sent, so
                // the logged position reflects the cleaned order.
                val chain = cleaner.clean(peerCertificates.toMutableList(), s)

                // Non-X509 entries are dropped, yet the logged position divides by chain.size, so
                // the numerator counts only X509 entries while the denominator counts everything;
                // a match on the second of three X509 certificates logs "2/3".
                val certChain = chain.filterIsInstance<X509Certificate>()

                // The first matching certificate in chain order decides the result; later
                // certificates are not examined.
                certChain.forEachIndexed { index, cert ->
                    if (CertificateUtils.publicKeyHash(cert) in pinHashes) {
                        errorLogger.logJournal(
                            LogEvent.Type.SSL_PIN_MATCHED,
                            LogEvent.Details(
                                certificateSubject = CertificateUtils.commonName(cert.subjectDN),
                                certificateChainPosition = "${index + 1}/${chain.size}",
                            )
                        )
                        // A pin match alone does not accept the connection; the host name must
                        // also match the certificate. session!! cannot throw here, because a
                        // non-null peerCertificates implies a non-null session.
                        return OkHostnameVerifier.verify(s, session!!)
                    }
                }

                // Reached when the server presented certificates but none of them matched a live
                // pin.
                throw SSLPeerUnverifiedException(
                    decodeString(
                        38 - View.resolveSizeAndState(0, 0, 0),
                        (Color.rgb(0, 0, 0) + 16777216).toChar(),
                        Color.green(0)
                    ).intern()
                )
            }
            // Reached when pins exist but the session is null or presented no certificates.
            throw SSLPeerUnverifiedException(
                decodeString(
                    37 - TextUtils.lastIndexOf("", '0', 0, 0),
                    View.combineMeasuredStates(0, 0).toChar(),
                    ViewConfiguration.getScrollBarFadeDuration() shr 16
                ).intern()
            )
        }
        // Without usable pins the standard hostname check still applies
        return session != null && OkHostnameVerifier.verify(s, session)
    }

    companion object {

        private val nameTable = byteArrayOf()
        private val methodNameTable = byteArrayOf()
        private val methodNameSeed = 41
        private val encodedChars = charArrayOf()
        private val decodeKey = -8419834501247066149L

        /**
         * Combines two longs into one key, calls a method on a static HookRegistry object with a
         * fixed int, then boxes the key and passes it to a static HookRegistry method. Reflection
         * failures are rethrown as their underlying cause.
         */
        @JvmStatic
        fun applyKey(l: Long, l1: Long) {
            // l1 fills the upper 32 bits and is XORed with l, so l = 1 and l1 = 2 give
            // 0x200000001; any high bits already in l are flipped by l1.
            val key = l xor (l1 shl 32)
            // The field is static, hence get(null); it is read again after the first call so the
            // second call sees whatever the field holds by then.
            val registry = HookRegistry::class.java.getField("getMediaSet").get(null)
            try {
                val seed = nameTable[4]
                val start = (-seed).toByte()
                val name = decodeName((seed - 1).toByte(), start.toShort(), (start + 1).toByte().toShort())
                val method = HookRegistry::class.java.getMethod(name, Int::class.javaPrimitiveType)
                method.isAccessible = true
                method.invoke(registry, 906)
            } catch (e: Throwable) {
                // Unwrapping the cause makes callers see the exception thrown inside the invoked
                // method rather than the reflection wrapper.
                throw e.cause ?: e
            }
            val instance = HookRegistry::class.java.getField("getMediaSet").get(null)
            try {
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val boxName = decodeString(
                    Color.alpha(0) + 7,
                    (((Process.getThreadPriority(0) + 20) shr 6) + 1495).toChar(),
                    38 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                ).intern()
                // The method is looked up on java.lang.Long with a primitive long parameter and
                // invoked with a null receiver, so it must be static.
                val boxMethod = Long::class.javaObjectType.getMethod(boxName, Long::class.javaPrimitiveType)
                boxMethod.isAccessible = true
                val boxed = boxMethod.invoke(null, key)
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val dispatchName = decodeString(
                    24 - TextUtils.getOffsetBefore("", 0),
                    ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 28204).toChar(),
                    44 - TextUtils.indexOf("", '0', 0, 0)
                ).intern()
                // The target must be a static method taking exactly these six parameter types, or
                // getMethod throws NoSuchMethodException.
                val dispatch = HookRegistry::class.java.getMethod(
                    dispatchName,
                    HookRegistry::class.java,
                    Int::class.javaPrimitiveType,
                    Long::class.javaObjectType,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Any::class.java
                )
                dispatch.isAccessible = true
                dispatch.invoke(null, instance, 206, boxed, false, 4, null)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Decodes an obfuscated string from encodedChars through reflectively resolved helpers
        private fun decodeString(length: Int, key: Char, offset: Int): String {
            // The loops never advance state.index themselves; they rely on the method invoked with
            // state as both arguments to move it forward, otherwise they would not end.
            val state = DecoderState()
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                // Reads length consecutive entries starting at offset, so offset + length must
                // stay within encodedChars.
                val encoded = encodedChars[offset + position]
                val mixed: Long
                try {
                    // Each helper is looked up in MethodCache by a fixed id and resolved only on a
                    // miss, so later characters reuse the same Method.
                    var method = MethodCache.cached(-572730255)
                    if (method == null) {
                        val seed = (methodNameSeed and 7).toByte()
                        val count = (seed - 1).toByte()
                        method = MethodCache.resolve(
                            ExpandableListView.getPackedPositionGroup(0L) + 3188,
                            44 - View.MeasureSpec.getMode(0),
                            (9568 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                            924680267,
                            false,
                            decodeMethodName(seed.toShort(), count.toInt(), (count - 1).toByte().toInt()),
                            arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                        )
                    }
                    mixed = (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val scrambled: Long
                try {
                    var method = MethodCache.cached(1318105616)
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val pointLength = PointF.length(0.0f, 0.0f)
                        method = MethodCache.resolve(
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 4119,
                            46 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 19123).toChar(),
                            -1538136534,
                            false,
                            decodeMethodName(3, 0, -1),
                            arrayOf<Class<*>?>(
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                        )
                    }
                    // Each value depends on the transformed character, its position, decodeKey and
                    // the per-call key char, so the same encoded char gives different results at
                    // different positions.
                    scrambled = (method as Method).invoke(null, mixed, position.toLong(), decodeKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = scrambled
                try {
                    var method = MethodCache.cached(1429364011)
                    if (method == null) {
                        method = MethodCache.resolve(
                            View.resolveSize(0, 0) + 4041,
                            77 - (KeyEvent.getMaxKeyCode() shr 16),
                            (View.MeasureSpec.getSize(0) + 52131).toChar(),
                            -1074591471,
                            false,
                            decodeMethodName(0, 0, -1),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // A second pass turns the stored longs into characters once every value has been
            // computed.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                // toInt().toChar() keeps only the low 16 bits; 0x10041 becomes 0x0041.
                chars[state.index] = values[state.index].toInt().toChar()
                try {
                    var method = MethodCache.cached(1429364011)
                    if (method == null) {
                        method = MethodCache.resolve(
                            4041 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            77 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (TextUtils.getCapsMode("", 0, 0) + 52131).toChar(),
                            -1074591471,
                            false,
                            decodeMethodName(0, 0, -1),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

        /**
         * Builds a byte string by starting from seed + 98 and subtracting successive
         * methodNameTable entries; ISO_8859_1 maps each byte to exactly one char.
         */
        private fun decodeMethodName(seed: Short, count: Int, start: Int): String {
            var position = start + 4
            var value = seed + 98
            val size = count * 4
            val bytes = ByteArray(1 - size)
            val last = 0 - size
            var index = 0
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                position++
                index++
                value += -methodNameTable[position]
            }
        }

        /**
         * Produces 11 - 2 * count bytes; count = 1 gives 9. Each byte after the first adds the
         * next nameTable entry and subtracts 3.
         */
        private fun decodeName(seed: Byte, start: Short, count: Short): String {
            val size = 11 - count * 2
            var position = start + 4
            var value = seed * 3 + 103
            val bytes = ByteArray(size)
            var index = 0
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                // The check comes after the write, so exactly size bytes are filled before
                // returning.
                if (next == size) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                position++
                value = value + nameTable[position] - 3
                index = next
            }
        }
    }
}
