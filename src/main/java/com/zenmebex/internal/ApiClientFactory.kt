/*
 * Builds Retrofit service interfaces over OkHttp clients that all share one configuration path.
 * Each public factory calls getOkHttpClientBuilder, which hands off to buildClientBuilder. That
 * method adds the common interceptors, timeouts and SSL failure listener, then optionally pins
 * certificates and, on API 24 and below, installs an SSL context that also trusts a bundled root.
 * The authenticated factories append TokenRefreshInterceptor before building. Protocol names,
 * aliases and journal labels come from decryptText and decryptString at runtime, and these read
 * the key and table fields set in init, so those fields must be assigned before any client is
 * built.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.zenmebex.liveness.sdk.R
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.network.OzConnection
import com.zenmebex.liveness.sdk.network.SslPin

import java.io.ByteArrayInputStream
import java.lang.reflect.Method
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient
import okhttp3.internal.tls.CertificateChainCleaner
import okhttp3.tls.HandshakeCertificates

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ApiClientFactory {
    /**
     * Byte table that decodeKeyString reads as a running sum. When it is null, decodeKeyString
     * folds its start index into the first value instead of reading it.
     */
    private var keyBytes: ByteArray? = null

    /**
     * Source of the round keys in decryptString. Each entry passes through a resolved method
     * before use, so the stored values never act as keys directly.
     */
    private var intTable: IntArray? = null

    /**
     * Source characters for decryptText. The whole array is mapped char by char through a resolved
     * method on every call, and only then is a slice taken.
     */
    private var charTable: CharArray? = null

    /**
     * Masked with 1 and with 0xb in decryptString to derive the decodeKeyString arguments used
     * when a method has to be resolved.
     */
    private var keyMarker = 0

    /**
     * Built lazily by the first client that has pins, from the platform's trusted certificates
     * only, then shared by every PinnedCertificateVerifier this object creates.
     */
    private val certificateCleaner: CertificateChainCleaner by lazy {
        val certificates = HandshakeCertificates.Builder()
            .addPlatformTrustedCertificates()
            .build()
        CertificateChainCleaner.get(certificates.trustManager)
    }

    /**
     * Runs once, on first access to the object, so the key and table fields exist before any
     * factory can reach the decoding helpers. initKeys runs first.
     */
    init {
        initKeys()
        initTables()
    }

    /**
     * Builds the authenticated main API, with pinning when the connection supplies pins.
     * TokenRefreshInterceptor is added last, so in OkHttp's application-interceptor order it runs
     * after DataContainer and JournalingInterceptor. Only this factory forwards logPinning, so it
     * is the only path that can write an SSL_PINNING journal entry.
     */
    fun getApi(
        connectionType: ConnectionType,
        connection: OzConnection,
        tokenRepository: TokenRepository,
        logPinning: Boolean,
        errorLogger: ErrorLogger
    ): OzLivenessApi {
        // Retrofit rejects a base URL whose path does not end in a slash, so connection.baseUrl
        // must keep that form.
        val api = Retrofit.Builder()
            .baseUrl(connection.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson()))
            .client(
                getOkHttpClientBuilder(
                    connection.baseUrl,
                    connection.sslPins,
                    errorLogger = errorLogger,
                    connectionType = connectionType,
                    logPinning = logPinning
                )
                    .addInterceptor(TokenRefreshInterceptor(tokenRepository))
                    .build()
            )
            .build()
            .create(OzLivenessApi::class.java)
        return api
    }

    /**
     * Same chain as getApi, tagged EVENTS. logPinning keeps its false default here, so events
     * clients never write a pinning journal entry.
     */
    fun getEventsApi(connection: OzConnection, tokenRepository: TokenRepository, errorLogger: ErrorLogger): EventsApi =
        Retrofit.Builder()
            .baseUrl(connection.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson()))
            .client(
                getOkHttpClientBuilder(connection.baseUrl, connection.sslPins, errorLogger = errorLogger, connectionType = ConnectionType.EVENTS)
                    .addInterceptor(TokenRefreshInterceptor(tokenRepository))
                    .build()
            )
            .build()
            .create(EventsApi::class.java)

    /**
     * Client without TokenRefreshInterceptor, for calls that need no token. With the default empty
     * pin list, no hostname verifier is installed.
     */
    internal fun createNonAuthApi(
        baseUrl: String,
        errorLogger: ErrorLogger,
        sslPins: List<SslPin> = emptyList()
    ): OzLivenessApi {
        val api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson()))
            .client(getOkHttpClientBuilder(baseUrl, sslPins, errorLogger = errorLogger).build())
            .build()
            .create(OzLivenessApi::class.java)
        return api
    }

    /**
     * Cuts the connect, read and write timeouts to 20 seconds each, and never pins or adds a token
     * interceptor.
     */
    fun createApiService(baseUrl: String, errorLogger: ErrorLogger): ApiService {
        val service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson()))
            .client(getOkHttpClientBuilder(baseUrl, emptyList(), 20, errorLogger).build())
            .build()
            .create(ApiService::class.java)
        return service
    }

    /**
     * Supplies the defaults: 120 seconds per timeout, no connection type and no pinning log.
     * Callers mix positional and named arguments, so the parameter order matters.
     */
    private fun getOkHttpClientBuilder(
        baseUrl: String,
        sslPins: List<SslPin>,
        timeout: Long = 120,
        errorLogger: ErrorLogger,
        connectionType: ConnectionType? = null,
        logPinning: Boolean = false
    ): OkHttpClient.Builder {
        return buildClientBuilder(baseUrl, sslPins, timeout, errorLogger, connectionType, logPinning)
    }

    private fun buildClientBuilder(
        baseUrl: String,
        sslPins: List<SslPin>,
        timeout: Long,
        errorLogger: ErrorLogger,
        connectionType: ConnectionType?,
        logPinning: Boolean
    ): OkHttpClient.Builder {
        // Requests pass through interceptors in the order they are added. Interceptors that
        // callers add after this returns sit behind these two.
        val okHttpClientE =
            OkHttpClient.Builder()
                .addInterceptor(DataContainer(OzLivenessSDK.context, OzLivenessSDK.deviceInfo))
                .addInterceptor(JournalingInterceptor(errorLogger))
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .eventListener(SslFailureListener(errorLogger))
        // An empty pin list skips the custom hostname verifier and leaves OkHttp's default
        // verification in place.
        if (sslPins.isNotEmpty()) {
            val verifier = PinnedCertificateVerifier(sslPins, certificateCleaner, errorLogger = errorLogger)
            okHttpClientE.hostnameVerifier(verifier)
            // Journaling needs both the flag and a known connection type. createNonAuthApi and
            // createApiService pass neither.
            if (logPinning && connectionType != null) {
                // The decoding helpers return their result through a one-slot array rather than a
                // return value.
                val pinningOut = arrayOfNulls<Any>(1)
                if (sslPins.isEmpty()) {
                    decryptText(false, "", intArrayOf(), pinningOut)
                } else if (verifier.getPinHashes().isEmpty()) {
                    // Which label is decoded depends on whether the verifier produced any pin
                    // hashes. The second argument to decryptString is the number of characters
                    // kept from the decoded blocks.
                    decryptString(intArrayOf(), 7 - (ViewConfiguration.getScrollDefaultDelay() shr 16), pinningOut)
                } else {
                    decryptString(intArrayOf(), 7 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), pinningOut)
                }
                // intern() returns the pooled canonical instance, so equal labels share one String
                // object.
                val pinningState = (pinningOut[0] as String).intern()

                val typeOut = arrayOfNulls<Any>(1)
                // PRIMARY and EVENTS decode through the same call and differ only in the reverse
                // flag, which flips the decoded characters end to end.
                when (connectionType) {
                    ConnectionType.PRIMARY -> decryptText(false, "", intArrayOf(), typeOut)
                    ConnectionType.EVENTS -> decryptText(true, "", intArrayOf(), typeOut)
                }
                val connectionName = (typeOut[0] as String).intern()

                // Writes one entry per built client, recording the pin state, the base URL and the
                // connection label.
                errorLogger.logJournal(
                    LogEvent.Type.SSL_PINNING,
                    PinningJournal.Pinning(
                        state = pinningState,
                        baseUrl = baseUrl,
                        connection = connectionName
                    )
                )
            }
        }

        // On API 24 and older, the client gets its own SSL context whose trust managers include
        // the bundled root. This applies whether or not pins are set.
        if (Build.VERSION.SDK_INT <= 24) {
            val trustManagerFactory = createTrustManagerFactory(OzLivenessSDK.requireContext)
            val protocolOut = arrayOfNulls<Any>(1)
            decryptText(false, "", intArrayOf(), protocolOut)
            // The protocol name passed to SSLContext.getInstance is decoded at runtime.
            // getInstance throws NoSuchAlgorithmException if the platform lacks that protocol.
            val sSLContext = SSLContext.getInstance((protocolOut[0] as String).intern())
            sSLContext.init(null, trustManagerFactory.trustManagers, null)
            // OkHttp needs the X509TrustManager alongside the socket factory. The first manager
            // from the factory is taken, and the cast requires it to be an X509TrustManager.
            okHttpClientE.sslSocketFactory(
                sSLContext.socketFactory,
                trustManagerFactory.trustManagers[0] as X509TrustManager
            )
        }
        return okHttpClientE
    }

    // Trusts the bundled ISRG root in addition to the platform's accepted issuers.
    private fun createTrustManagerFactory(context: Context): TrustManagerFactory {

        // The raw resource is read whole as text and passed to the certificate factory as UTF-8
        // bytes.
        val inputStream = context.resources.openRawResource(R.raw.isrgrootx1)
        val root_str = inputStream.bufferedReader().readText()

        val typeOut = arrayOfNulls<Any>(1)
        // The CertificateFactory type name is decoded at runtime. The second argument is the
        // number of characters kept.
        decryptString(intArrayOf(), 5 - (ViewConfiguration.getLongPressTimeout() shr 16), typeOut)
        val cf = CertificateFactory.getInstance((typeOut[0] as String).intern())
        val rootCa = cf.generateCertificate(ByteArrayInputStream(root_str.toByteArray()))

        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // A KeyStore must be loaded before entries can be set. Loading with null creates it empty.
        keyStore.load(null, null)

        val aliasOut = arrayOfNulls<Any>(1)
        val maxVolume = AudioTrack.getMaxVolume()
        // The length argument is 8 plus the sign of AudioTrack.getMaxVolume(), so it is 7, 8 or 9.
        decryptString(
            intArrayOf(),
            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 8,
            aliasOut
        )
        val rootCaAlias = (aliasOut[0] as String).intern()
        keyStore.setCertificateEntry(rootCaAlias, rootCa)

        // A temporary default factory is initialized from the platform store. Each of its accepted
        // issuers is copied into keyStore under its index as alias ("0", "1" and so on), so the
        // final store holds the bundled root plus every platform issuer.
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }
            .trustManagers[0].also {
                (it as X509TrustManager).acceptedIssuers.forEachIndexed { index, caCertificate ->
                    keyStore.setCertificateEntry(index.toString(), caCertificate)
                }
            }

        // A second factory is built over the merged store. This is the one returned and used for
        // the SSL context.
        return TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore) }
    }

    // Decodes a string from the character table: optional masking, rotation, reversal and shift.
    private fun decryptText(
        reverse: Boolean,
        mask: String?,
        params: IntArray,
        out: Array<Any?>,
    ) {
        // A null mask skips the masking stage entirely.
        val bytes = mask?.toByteArray(charset(""))
        // The listener's value field serves as the loop counter in every stage below.
        val listener = AnalysisRequestAnalysisListener()
        // params holds offset, length, shift and rotate in that order. Only length characters,
        // starting at offset, are taken from the mapped table.
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotate = params[3]

        var table = charTable
        if (table != null) {
            val source = table
            // Each source char code goes through the resolved single-int Method, and its Char
            // result replaces the original. The getPercentage lookup is tried first, and
            // resolveMethod is used only when that lookup returns null.
            table = CharArray(source.size) { index ->
                try {
                    var method: Any? = getPercentage.getAnalyses(-1472096497)
                    if (method == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        val marker = 0.toByte()
                        method = getPercentage.resolveMethod(
                            4875 - TextUtils.lastIndexOf("", '0', 0),
                            (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 35,
                            Color.green(0).toChar(),
                            1115734837,
                            false,
                            decodeKeyString(37, marker.toShort(), marker),
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                        )
                    }
                    (method as Method).invoke(null, source[index].code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps thrown errors in InvocationTargetException, so the cause is
                    // rethrown to surface the original error.
                    throw e.cause ?: e
                }
            }
        }

        var str = CharArray(length)
        System.arraycopy(table, offset, str, 0, length)

        // Each position is transformed from its current char and the previous output char, so
        // every output depends on all positions before it. A mask byte of 1 selects one resolved
        // method; any other byte selects the second.
        if (bytes != null) {
            val ctArray = CharArray(length)
            listener.value = 0
            // Chaining starts from char 0 for the first position.
            var previousCipherText = '\u0000'
            // The counter changes only through the two-argument reflective call at the end of each
            // pass. No other statement in this loop advances listener.value.
            while (listener.value < length) {
                val index = listener.value
                val current = str[listener.value]
                if (bytes[listener.value].toInt() == 1) {
                    ctArray[index] = try {
                        var method: Any? = getPercentage.getAnalyses(-1252299814)
                        if (method == null) {
                            method = getPercentage.resolveMethod(
                                View.MeasureSpec.getMode(0) + 40,
                                ExpandableListView.getPackedPositionGroup(0L) + 40,
                                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                1603944416,
                                false,
                                "",
                                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                            )
                        }
                        (method as Method).invoke(null, current.code, previousCipherText.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    ctArray[index] = try {
                        var method: Any? = getPercentage.getAnalyses(-785313474)
                        if (method == null) {
                            method = getPercentage.resolveMethod(
                                MotionEvent.axisFromString("") + 3909,
                                SystemClock.uptimeMillis().compareTo(0L) + 51,
                                View.getDefaultSize(0, 0).toChar(),
                                1005602052,
                                false,
                                "",
                                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                            )
                        }
                        (method as Method).invoke(null, current.code, previousCipherText.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The output char, not the input char, becomes the chaining value for the next
                // position.
                previousCipherText = ctArray[listener.value]
                try {
                    var method: Any? = getPercentage.getAnalyses(494981385)
                    if (method == null) {
                        val marker = 0.toByte()
                        method = getPercentage.resolveMethod(
                            2893 - Drawable.resolveOpacity(0, 0),
                            TextUtils.indexOf("", "") + 72,
                            (Color.argb(0, 0, 0, 0) + 54703).toChar(),
                            -146701005,
                            false,
                            decodeKeyString(39, marker.toShort(), marker),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, listener, listener)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            str = ctArray
        }

        // Rotates left by rotate places. With length 5 and rotate 2, "abcde" becomes "cdeab": the
        // first 2 chars move to the tail at index 3 and the other 3 move to the front.
        if (rotate > 0) {
            val copy = CharArray(length)
            System.arraycopy(str, 0, copy, 0, length)
            val tail = length - rotate
            System.arraycopy(copy, 0, str, tail, rotate)
            System.arraycopy(copy, rotate, str, 0, tail)
        }

        // Reverses the whole array, so "abc" becomes "cba". This runs after rotation, and the
        // result differs if the two steps are swapped.
        if (reverse) {
            val ctArray = CharArray(length)
            listener.value = 0
            while (listener.value < length) {
                ctArray[listener.value] = str[length - listener.value - 1]
                listener.value++
            }
            str = ctArray
        }

        // Subtracts shift (the same value as params[2]) from each char code. For example, 'e'
        // (101) with shift 4 becomes 'a' (97).
        if (shift > 0) {
            listener.value = 0
            while (listener.value < length) {
                str[listener.value] = str[listener.value] - params[2]
                listener.value++
            }
        }
        out[0] = String(str)
    }

    // Decodes a string from packed int blocks with a 16-round Feistel cipher keyed by the int table.
    private fun decryptString(
        ints: IntArray,
        length: Int,
        string: Array<Any?>
    ) {
        // The state object carries the loop index in state1 and the two 32-bit halves of each
        // block in getAnalyses and setAnalyses.
        val state = onSuccess()
        val block = CharArray(4)
        // Every pair of ints yields four chars, so the buffer holds twice as many chars as there
        // are ints, and ints must have an even size.
        val result = CharArray(ints.size * 2)

        var sizedKeys = intTable
        if (sizedKeys != null) {
            val source = sizedKeys
            // Each entry of intTable is mapped through the same resolved method here and again
            // below. This first pass is used only for its size.
            sizedKeys = IntArray(source.size) { index ->
                try {
                    var method: Any? = getPercentage.getAnalyses(135063419)
                    if (method == null) {
                        val marker = 0.toByte()
                        method = getPercentage.resolveMethod(
                            TextUtils.indexOf("", '0', 0, 0) + 1800,
                            85 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                            -489835711,
                            false,
                            decodeKeyString(marker.toInt(), marker.toShort(), marker),
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                        )
                    }
                    (method as Method).invoke(null, source[index]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // keyCount equals intTable's size. At least 18 entries are needed, because the rounds and
        // the final step read indices 0 through 17.
        val keyCount = sizedKeys!!.size
        val roundKeys = IntArray(keyCount)

        var keys = intTable
        if (keys != null) {
            val source = keys
            keys = IntArray(source.size) { index ->
                try {
                    var method: Any? = getPercentage.getAnalyses(135063419)
                    if (method == null) {
                        val marker = 0.toByte()
                        method = getPercentage.resolveMethod(
                            1798 - Process.getGidForName(""),
                            85 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                            -489835711,
                            false,
                            decodeKeyString(marker.toInt(), marker.toShort(), marker),
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                        )
                    }
                    (method as Method).invoke(null, source[index]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // roundKeys receives the second mapped copy.
        System.arraycopy(keys, 0, roundKeys, 0, keyCount)

        // As in decryptText, the index advances only through the reflective call that ends each
        // block. Nothing else in the loop changes state.state1.
        state.state1 = 0
        while (state.state1 < ints.size) {
            // Splitting each int into high and low 16-bit chars and rejoining them rebuilds the
            // same 32-bit value. For example, 0x00410042 becomes the left half 0x00410042 again.
            block[0] = (ints[state.state1] shr 16).toChar()
            block[1] = ints[state.state1].toChar()
            block[2] = (ints[state.state1 + 1] shr 16).toChar()
            block[3] = ints[state.state1 + 1].toChar()
            state.getAnalyses = (block[0].code shl 16) + block[1].code
            state.setAnalyses = (block[2].code shl 16) + block[3].code
            // onSuccess.getMediaSet is called with roundKeys both before and after each block.
            onSuccess.getMediaSet(roundKeys)
            // In each of the 16 rounds, the left half is XORed with roundKeys[round] and mixed,
            // then combined through the resolved method into a new value. The old right half moves
            // to the left and the new value becomes the right half.
            for (round in 0 until 16) {
                state.getAnalyses = state.getAnalyses xor roundKeys[round]
                val mixed = onSuccess.mixRound(state.getAnalyses)
                val next = try {
                    var method: Any? = getPercentage.getAnalyses(-1001374723)
                    if (method == null) {
                        val marker = (keyMarker and 1).toByte()
                        val count = (marker - 1).toByte()
                        method = getPercentage.resolveMethod(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 2470,
                            ImageFormat.getBitsPerPixel(0) + 44,
                            View.combineMeasuredStates(0, 0).toChar(),
                            781283271,
                            false,
                            decodeKeyString(marker.toInt(), count.toShort(), count),
                            arrayOf<Class<*>>(
                                Any::class.java,
                                Int::class.javaPrimitiveType!!,
                                Any::class.java,
                                Any::class.java
                            )
                        )
                    }
                    (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.getAnalyses = state.setAnalyses
                state.setAnalyses = next
            }
            // Undoes the last round's swap, then XORs the right half with roundKeys[16] and the
            // left half with roundKeys[17].
            val swap = state.getAnalyses
            state.getAnalyses = state.setAnalyses
            state.setAnalyses = swap
            state.setAnalyses = state.setAnalyses xor roundKeys[16]
            state.getAnalyses = state.getAnalyses xor roundKeys[17]
            // ushr keeps the high char free of sign extension.
            block[0] = (state.getAnalyses ushr 16).toChar()
            block[1] = state.getAnalyses.toChar()
            block[2] = (state.setAnalyses ushr 16).toChar()
            block[3] = state.setAnalyses.toChar()
            onSuccess.getMediaSet(roundKeys)
            // Four chars are written starting at twice the int index, matching two ints per block.
            result[state.state1 * 2] = block[0]
            result[state.state1 * 2 + 1] = block[1]
            result[state.state1 * 2 + 2] = block[2]
            result[state.state1 * 2 + 3] = block[3]
            try {
                var method: Any? = getPercentage.getAnalyses(-2063145078)
                if (method == null) {
                    val complex = TypedValue.complexToFloat(0)
                    val marker = (keyMarker and 0xb).toByte()
                    val count = (marker - 3).toByte()
                    method = getPercentage.resolveMethod(
                        (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 1523,
                        ((Process.getThreadPriority(0) + 20) shr 6) + 41,
                        (35847 - SystemClock.uptimeMillis().compareTo(0L)).toChar(),
                        1875358640,
                        false,
                        decodeKeyString(marker.toInt(), count.toShort(), count),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars are kept. For example, four ints give eight chars, and
        // length 7 drops the last one.
        string[0] = String(result, 0, length)
    }

    /**
     * Builds a string whose first byte is value + 67 and whose later bytes are running sums over
     * keyBytes, starting at index start * 3 + 4. Its length is 1 - count * 4, so count 0 gives a
     * single char and count -2 gives nine.
     */
    private fun decodeKeyString(value: Int, count: Short, start: Byte): String {
        var current = value + 67
        var index = start * 3 + 4
        val table = keyBytes
        // count must be zero or negative for the size to be positive.
        val size = 1 - count * 4
        val result = ByteArray(size)
        var position = 0
        if (table == null) {
            current += index
            index++
        }
        result[position] = current.toByte()
        // The pre-increment stops the loop once position reaches size, so size 1 writes only the
        // first byte.
        while (++position != size) {
            // Each table byte adds to the running total, which is truncated to a byte when stored.
            current += table!![index]
            index++
            result[position] = current.toByte()
        }
        // each byte becomes one char with a zero high byte
        return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
    }

    /**
     * Assigns the char and int tables that decryptText and decryptString read.
     */
    private fun initTables() {
        charTable = charArrayOf()
        intTable = intArrayOf()
    }

    /**
     * Assigns keyBytes and keyMarker. init calls this before initTables.
     */
    private fun initKeys() {
        keyBytes = byteArrayOf()
        keyMarker = 135
    }
}
