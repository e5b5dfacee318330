/*
 * Gathers the SDK's native calls behind one Kotlin object so that callers use plain names instead
 * of the native classes Wb9F and Qx7K. Wb9F handles signature checks, byte encryption and
 * decryption, model loading, path checks and image copies, while Qx7K handles buffer creation,
 * per-frame runs and result reads. Log data goes through a chunking helper that splits the input,
 * sends each piece to the native call and joins the outputs; connection data goes in one call with
 * mode 1. Token verification builds an X.509 public key and checks a compact JWS with jose4j,
 * taking the algorithm name and error text from decodeString, whose per-character steps are
 * methods found by reflection and cached in MethodCache.
 */
package com.zenmebex.internal

import android.content.res.AssetManager
import android.util.Base64
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.core.Qx7K
import com.zenmebex.liveness.sdk.core.Wb9F
import java.io.File
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import org.jose4j.jws.JsonWebSignature
import org.jose4j.jwx.JsonWebStructure
import org.tensorflow.lite.Interpreter

/**
 * As a Kotlin object it has one shared instance; the name table, seed and key below are read-only
 * inputs to the reflective helpers.
 */
object NativeCore {
    // Table and seed used to build the names of the reflective decoding helpers
    private val nameTable: ByteArray? = byteArrayOf()
    /**
     * Only the low three bits are used: advance masks it with 7, so 249 gives a seed of 1.
     */
    private val nameSeed = 249

    // Key passed to the reflective character transform
    private val charKey = 1255640692

    @JvmStatic
    fun initializeCore() {
        Wb9F.initialize()
    }

    private fun verifyNative(data: ByteArray, signature: ByteArray, key: ByteArray): Boolean {
        // Returns the native result unchanged; verify is its only caller here.
        return Wb9F.o6Tq(data, signature, key)
    }

    private fun decryptBytes(data: ByteArray, mode: Int): ByteArray {
        // The mode selects the native path: this object passes 0 for log data and 1 for connection
        // data.
        return Wb9F.a1Vk(data, mode)
    }

    private fun encryptBytes(data: ByteArray, mode: Int): ByteArray {
        return Wb9F.z8Cn(data, mode)
    }

    private fun loadInterpreter(assets: AssetManager, name: String): Interpreter {
        // Only decryptAsset calls this, with the SDK context's assets.
        return Wb9F.f5Bg(assets, name)
    }

    private fun checkPath(path: String): Boolean {
        return Wb9F.s0Yh(path)
    }

    private fun defaultPublicKey(): String {
        return Wb9F.p4Ru()
    }

    fun decryptAsset(assetName: String): Interpreter {
        // Needs OzLivenessSDK to have a context available; the asset name is passed on unchanged.
        val assets = OzLivenessSDK.getRequireContext().assets
        return loadInterpreter(assets, assetName)
    }

    fun decryptLogData(data: ByteArray): ByteArray {
        return decryptChunked(data, 0)
    }

    fun encryptLogData(data: ByteArray): ByteArray {
        return encryptChunked(data, 0)
    }

    // Applies the block to each chunk and concatenates the results
    private fun joinChunks(
        data: ByteArray,
        chunkSize: Int,
        mode: Int,
        block: (ByteArray, Int) -> ByteArray
    ): ByteArray {
        // Outputs are kept and their sizes summed because an output's length may differ from its
        // chunk's, so the result is sized only once all chunks are done.
        val parts: MutableList<ByteArray> = ArrayList()
        var offset = 0
        var totalSize = 0
        while (offset < data.size) {
            // The last chunk is clamped to the data end; for 20000 bytes and chunk size 8190 the
            // pieces are 8190, 8190 and 3620.
            val chunk = data.copyOfRange(offset, Math.min(offset + chunkSize, data.size))
            val processed = block(chunk, mode)
            parts.add(processed)
            offset += chunk.size
            totalSize += processed.size
        }
        val result = ByteArray(totalSize)
        var position = 0
        for (part in parts) {
            part.copyInto(result, position)
            position += part.size
        }
        return result
    }

    private fun processInChunks(
        data: ByteArray,
        chunkSize: Int,
        mode: Int,
        block: (ByteArray, Int) -> ByteArray
    ): ByteArray {
        // Input exactly chunkSize long still goes through joinChunks as one chunk; an empty array
        // is smaller than any chunk size and goes to the block directly.
        if (data.size >= chunkSize) {
            return joinChunks(data, chunkSize, mode, block)
        }
        return block(data, mode)
    }

    private fun encryptChunked(data: ByteArray, mode: Int): ByteArray {
        // Encryption cuts 8190-byte chunks while decryption cuts 8192, so 16380 bytes are
        // encrypted as two chunks of 8190.
        return processInChunks(data, 8190, mode, this::encryptBytes)
    }

    private fun decryptChunked(data: ByteArray, mode: Int): ByteArray {
        // Input under 8192 bytes is decrypted in a single native call.
        return processInChunks(data, 8192, mode, this::decryptBytes)
    }

    fun decryptConnection(data: ByteArray): ByteArray {
        // Connection data is never chunked: the whole array goes in one call with mode 1.
        return decryptBytes(data, 1)
    }

    fun encryptConnection(data: ByteArray): ByteArray {
        return encryptBytes(data, 1)
    }

    @JvmStatic
    internal fun verify(signedData: SignedData): Boolean {
        // The payload is checked as its UTF-8 bytes, while signature and key are decoded by
        // KeyCodec first.
        val bytes = signedData.payload.toByteArray(Charsets.UTF_8)
        return verifyNative(bytes, KeyCodec.decode(signedData.signature), KeyCodec.decode(signedData.encPublicKey))
    }

    @JvmStatic
    @Throws(Exception::class)
    fun verifyToken(token: String, publicKey: String?) {
        // A supplied key passes through KeyCodec.normalizeKey; null falls back to the native
        // default. Either way the text must be Base64 of an X.509 encoded key.
        val keyText = publicKey?.let { KeyCodec.normalizeKey(it) } ?: defaultPublicKey()
        val keyBytes = Base64.decode(keyText, Base64.DEFAULT)
        val spec = X509EncodedKeySpec(keyBytes)
        // decodeString returns only through out[0], so a one-slot array carries the algorithm name
        // back.
        val algorithm = arrayOfNulls<Any>(1)
        decodeString(3, false, 166, 3, "", algorithm)
        val keyFactory = KeyFactory.getInstance((algorithm[0] as String).intern())
        val key = keyFactory.generatePublic(spec)
        // A token that parses to another structure type makes the as? cast give null, which fails
        // with the same message as a bad signature.
        val signature = JsonWebStructure.fromCompactSerialization(token) as? JsonWebSignature
            ?: throw IllegalStateException(signatureErrorMessage())
        signature.key = key
        // verifySignature reports a mismatch by returning false, so every failed check ends in
        // IllegalStateException and success returns normally.
        if (!signature.verifySignature()) {
            throw IllegalStateException(signatureErrorMessage())
        }
    }

    /**
     * Built anew on each call; both failure paths in verifyToken use it.
     */
    private fun signatureErrorMessage(): String {
        val message = arrayOfNulls<Any>(1)
        decodeString(4, true, 189, 19, "", message)
        return (message[0] as String).intern()
    }

    @JvmStatic
    fun checkFile(file: File): Boolean {
        // The native check always receives the absolute path.
        return checkPath(file.absolutePath)
    }

    fun extractPlaneCropped(
        plane: ByteBuffer,
        rowStride: Int,
        pixelStride: Int,
        width: Int,
        height: Int,
        cropLeft: Int,
        cropTop: Int,
        output: ByteArray,
        cropWidth: Int,
        cropHeight: Int,
        outputOffset: Int
    ): Boolean {
        return Wb9F.u4Hp(plane, rowStride, pixelStride, width, height, cropLeft, cropTop, output, cropWidth, cropHeight, outputOffset)
    }

    @JvmStatic
    fun copyToBuffer(
        source: ByteArray,
        sourceWidth: Int,
        sourceHeight: Int,
        sourceStride: Int,
        target: ByteBuffer,
        targetX: Int,
        targetY: Int,
        targetWidth: Int,
        targetHeight: Int
    ): Boolean {
        return Wb9F.q9Sj(source, sourceWidth, sourceHeight, sourceStride, target, targetX, targetY, targetWidth, targetHeight)
    }

    @JvmStatic
    fun copyFromBuffer(source: ByteBuffer, sourceOffset: Int, target: ByteArray, targetOffset: Int, length: Int): Boolean {
        return Wb9F.y3Lm(source, sourceOffset, target, targetOffset, length)
    }

    /** The image bridge's keyed call: each key pair stands for the call whose arguments it passes. */
    @JvmStatic
    fun dispatch(k0: Int, k1: Int, pairA: Int, k2: Int, pairB: Int, k3: Int, args: Array<Any>): Any = when (pairA) {
        -293413740 -> copyFromBuffer(args[0] as ByteBuffer, args[1] as Int, args[2] as ByteArray, args[3] as Int, args[4] as Int)
        // Only pairA picks the branch; k0 to k3 are never read and pairB appears only in the error
        // text. Here args must be two ByteArrays then three Ints, or the casts throw.
        1316468186 -> convertBytes(args[0] as ByteArray, args[1] as ByteArray, args[2] as Int, args[3] as Int, args[4] as Int)
        else -> throw NoSuchMethodException("dispatch $pairA/$pairB")
    }

    @JvmStatic
    fun convertBytes(source: ByteArray, target: ByteArray, width: Int, height: Int, stride: Int): Boolean {
        return Wb9F.d7Xr(source, target, width, height, stride)
    }

    @JvmStatic
    fun prepare() {
        // Goes through prepareNative to Qx7K.p2zR with no arguments or result.
        prepareNative()
    }

    private fun prepareNative() {
        Qx7K.p2zR()
    }

    @JvmStatic
    fun firstBuffer(size: Int): ByteBuffer {
        // Each of the four buffer methods calls its own Qx7K function with the same size argument.
        return Qx7K.pS5a(size)
    }

    @JvmStatic
    fun secondBuffer(size: Int): ByteBuffer {
        return Qx7K.pS5b(size)
    }

    @JvmStatic
    fun thirdBuffer(size: Int): ByteBuffer {
        return Qx7K.pS5c(size)
    }

    @JvmStatic
    fun fourthBuffer(size: Int): ByteBuffer {
        return Qx7K.pS5d(size)
    }

    @JvmStatic
    fun runFirst(id: Int, buffer: ByteBuffer, width: Int, height: Int): Int {
        // The four run methods share the signature id, buffer, width, height and return the native
        // Int as is.
        return Qx7K.jL3w(id, buffer, width, height)
    }

    @JvmStatic
    fun runSecond(id: Int, buffer: ByteBuffer, width: Int, height: Int): Int {
        return Qx7K.hD8c(id, buffer, width, height)
    }

    @JvmStatic
    fun runThird(id: Int, buffer: ByteBuffer, width: Int, height: Int): Int {
        return Qx7K.nY6q(id, buffer, width, height)
    }

    @JvmStatic
    fun runFourth(id: Int, buffer: ByteBuffer, width: Int, height: Int): Int {
        return Qx7K.gK5e(id, buffer, width, height)
    }

    @JvmStatic
    fun firstResult(): Int {
        return Qx7K.xZ1f()
    }

    @JvmStatic
    fun secondResult(): Int {
        return Qx7K.bM7a()
    }

    @JvmStatic
    fun thirdResult(): Int {
        return Qx7K.tW4u()
    }

    @JvmStatic
    fun getNativeBytes(): ByteArray {
        return Qx7K.cN2y()
    }

    @JvmStatic
    fun transformBytes(data: ByteArray): ByteArray {
        return Qx7K.rA9o(data)
    }

    @JvmStatic
    fun getNativeText(): String {
        return Qx7K.sB6i()
    }

    private fun readCoreText(): String {
        // getCoreText is the only caller.
        return Wb9F.t8Zi()
    }

    @JvmStatic
    fun getCoreText(): String {
        return readCoreText()
    }

    // Decodes a protected string: shifts each char, transforms it reflectively,
    // then optionally rotates and reverses the result
    private fun decodeString(rotation: Int, reverse: Boolean, offset: Int, length: Int, source: String?, out: Array<Any?>) {
        // Reads characters 0 until length from source, so source must hold at least length
        // characters.
        val chars = source?.toCharArray()
        val state = DecodeState()
        var result = CharArray(length)
        state.index = 0
        while (state.index < length) {
            state.current = chars!![state.index]
            // Each code is shifted by offset before the transform; offset 166 and a source code of
            // 10 give 176.
            result[state.index] = (offset + state.current.code).toChar()
            val position = state.index
            result[position] = transformChar(result[position])
            // advance is the only step that moves state.index, so both loops rely on it to finish.
            advance(state)
        }
        // Rotates left: with length 5 and rotation 2, ABCDE becomes CDEAB. rotation must not
        // exceed length.
        if (rotation > 0) {
            state.rotation = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
            System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
        }
        // Reuses state with index reset to 0, so advance drives this loop as well.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                reversed[state.index] = result[length - state.index - 1]
                advance(state)
            }
            result = reversed
        }
        out[0] = String(result)
    }

    private fun transformChar(c: Char): Char {
        try {
            // MethodCache is consulted first; the name is built and resolved only on a miss.
            var method = MethodCache.cached(2116983379)
            if (method == null) {
                val seed: Byte = 0
                val start = (seed - 1).toByte()
                method = MethodCache.resolve(
                    5326, 43, 29029.toChar(), -1796223383, false,
                    methodName(seed.toInt(), start.toInt(), (start + 1).toByte().toInt()),
                    arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                )
            }
            // Calls a static method with the char code and charKey, whose result must be a Char.
            return (method as Method).invoke(null, c.code, charKey) as Char
        } catch (e: Throwable) {
            // Reflection wraps thrown exceptions, so the cause is rethrown to surface the original
            // error.
            throw e.cause ?: e
        }
    }

    // Moves the decode state to the next position
    private fun advance(state: DecodeState) {
        try {
            var method = MethodCache.cached(97372616)
            if (method == null) {
                // With nameSeed 249 the seed is 1 and start is -1, so count is 0 and methodName
                // builds a one-character name.
                val seed = (nameSeed and 7).toByte()
                val start = (-seed).toByte()
                method = MethodCache.resolve(
                    1219, 56, '\u0000', -284385806, false,
                    methodName(seed.toInt(), start.toInt(), (start + 1).toByte().toInt()),
                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                )
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            // Rethrows the cause of the reflective call's failure, as transformChar does.
            throw e.cause ?: e
        }
    }

    /**
     * The name length is 1 minus twice count, so count must be 0 or less; each later character
     * adds the next table byte to the running value, and bytes become chars by their unsigned
     * value.
     */
    private fun methodName(seed: Int, start: Int, count: Int): String {
        var value = seed * 6 + 102
        val extra = count * 2
        val table = nameTable
        var index = start + 4
        val bytes = ByteArray(1 - extra)
        val last = 0 - extra
        var position = 0
        if (table == null) {
            value += index
        }
        while (true) {
            index++
            bytes[position] = value.toByte()
            if (position == last) {
                return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
            }
            position++
            value += table!![index]
        }
    }
}

/** The image bridge of [YuvConverter] is the native core. */
typealias NativeImageBridge = NativeCore
