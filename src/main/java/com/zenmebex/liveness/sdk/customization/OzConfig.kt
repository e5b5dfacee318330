/*
 * Holds the liveness SDK settings that the host app assigns, plus the remote flags the SDK
 * receives, and turns both into the values that the capture, recording and upload code reads.
 * Public properties write private backing fields. A few setters have side effects: the permanent
 * token needs the base URL to be set first, and a localization code overwrites the locale. Most
 * read-only values come from the last flags passed to updateABFlags, with a fixed or device-based
 * default when a flag is absent. Those flags are also saved as JSON in internalCode so they can be
 * looked up by key. The companion object builds strings and method names at runtime and calls
 * helpers through reflection.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.google.gson.JsonParser
import com.zenmebex.internal.BlockCursor
import com.zenmebex.internal.DeviceCompatibility
import com.zenmebex.internal.GsonProvider
import com.zenmebex.internal.IndexCursor
import com.zenmebex.internal.LogLevel
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.OzActionCompanion
import com.zenmebex.internal.PodiumRulesValidator
import com.zenmebex.internal.SdkConfig
import com.zenmebex.internal.SdkLogger
import com.zenmebex.liveness.sdk.core.ErrorHandler
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.core.model.OzAttemptsSettings
import com.zenmebex.liveness.sdk.core.model.OzLocalizationCode
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.logging.OzLogging
import com.zenmebex.liveness.sdk.network.OzConnection
import java.lang.reflect.Method
import java.util.Locale

/**
 * Built only inside the SDK module. internalCode stores the serialized flags, errorLogger receives
 * the logging settings, and actionCompanion feeds the device checks used as fallbacks for some
 * camera options.
 */
class OzConfig internal constructor(
    private val internalCode: com.zenmebex.internal.OzLocalizationCode,
    private val errorLogger: SdkLogger,
    private val actionCompanion: OzActionCompanion,
) {

    /**
     * Backing fields for the public properties below. Among these, only the setters of
     * permanentAccessToken, localizationCode and logging do any work besides storing the value.
     */
    private var baseUrlValue: String? = null
    private var permanentAccessTokenValue: String? = null
    private var attemptSettingsValue: OzAttemptsSettings? = null
    private var faceAlignmentTimeoutValue: Long? = null
    private var localizationCodeValue: OzLocalizationCode? = null
    private var localeValue: Locale? = null
    private var customizationValue = UICustomization()
    private var allowDebugVisualizationValue: Boolean = false
    private var loggingValue: OzLogging = OzLogging()
    private var useMainCameraValue: Boolean = false
    private var livenessErrorCallbackValue: ErrorHandler? = null
    /**
     * Default upload settings, used until the host app assigns its own.
     */
    private var uploadMediaSettingsValue: OzUploadMediaSettings = OzUploadMediaSettings(2, 0L)
    private var onContextAttachListenerValue: OnContextAttachListener? = null
    /**
     * Replaced as a whole by updateABFlags. The derived getters below read it at call time, so
     * their results change as soon as new flags are stored.
     */
    private var abFlagsValue: ABFlags = ABFlags()

    /**
     * The lowest-priority source for selfieLength. The public value wins over the flags, and the
     * flags win over this license value.
     */
    private var selfieLengthFromLicenseValue: Int? = null
    private var selfieLengthValue: Int? = null // selfie length setup from public api

    private var disableFramesCountValidationValue = false

    @Deprecated(
        message = "Use method setApiConnection to setup connection",
        replaceWith = ReplaceWith("setApiConnection(connection)", "com.zenmebex.liveness.sdk.core.OzLivenessSDK")
    )
    /**
     * Must be assigned before permanentAccessToken, whose setter reads this field to build the
     * connection. Assigning it later does not rebuild a connection that already exists.
     */
    var baseURL: String?
        get() = baseUrlValue
        set(value) {
            baseUrlValue = value
        }

    @Deprecated(
        message = "Use method setApiConnection to setup connection",
        replaceWith = ReplaceWith("setApiConnection(connection)", "com.zenmebex.liveness.sdk.core.OzLivenessSDK")
    )
    var permanentAccessToken: String?
        get() = permanentAccessTokenValue
        set(value) {
            // Runs before the store. If no base URL is set, the OzException leaves the old token
            // in place.
            setupConnection(value)

            permanentAccessTokenValue = value
        }

    var attemptSettings
        get() = attemptSettingsValue
        set(value) {
            // updateABFlags overwrites this value when the flags carry attemptsCount, so a value
            // set by the host app can be replaced after startup.
            attemptSettingsValue = value
        }

    var faceAlignmentTimeout: Long?
        get() = faceAlignmentTimeoutValue
        set(value) {
            faceAlignmentTimeoutValue = value
        }

    var localizationCode: OzLocalizationCode?
        get() = localizationCodeValue
        set(value) {
            // Sets the locale from the code first. A null code clears the locale, and a later
            // assignment to locale still overrides it.
            setupLocale(value)
            localizationCodeValue = value
        }

    var locale: Locale?
        get() = localeValue
        set(value) {
            localeValue = value
        }

    var customization: UICustomization
        get() = customizationValue
        set(value) {
            customizationValue = value
        }

    var allowDebugVisualization: Boolean
        get() = allowDebugVisualizationValue
        set(value) {
            allowDebugVisualizationValue = value
        }

    var logging: OzLogging
        get() = loggingValue
        set(value) {
            // The logger is reconfigured before the new settings are stored.
            errorLogger.applySettings(value)
            loggingValue = value
        }

    var useMainCamera: Boolean
        get() = useMainCameraValue
        set(value) {
            useMainCameraValue = value
        }

    var livenessErrorCallback: ErrorHandler?
        get() = livenessErrorCallbackValue
        set(value) {
            livenessErrorCallbackValue = value
        }

    var uploadMediaSettings: OzUploadMediaSettings
        get() = uploadMediaSettingsValue
        set(value) {
            uploadMediaSettingsValue = value
        }

    var onContextAttachListener: OnContextAttachListener?
        get() = onContextAttachListenerValue
        set(value) {
            onContextAttachListenerValue = value
        }

    internal val abFlags: ABFlags
        get() = abFlagsValue

    @Deprecated(message = "Will be removed after the last license with this field expires")
    internal var selfieLengthFromLicense: Int?
        get() = selfieLengthFromLicenseValue
        set(value) {
            selfieLengthFromLicenseValue = value
        }

    var selfieLength: Int
        get() = selfieLengthValue ?: abFlagsValue.shortActionDuration ?: selfieLengthFromLicenseValue ?: 700
        @Throws(IllegalArgumentException::class)
        set(value) {
            // Both bounds are inclusive: 500 and 5000 are accepted, while 499 or 5001 throw and
            // leave the previous value in place.
            if (value !in 500..5000) {
                throw IllegalArgumentException(
                    decryptString("", 45 - (ViewConfiguration.getEdgeSlop() shr 16)).intern()
                )
            }
            selfieLengthValue = value
        }

    val saveFailedActionVideo
        get() = abFlagsValue.saveFailedActionVideo ?: false

    var disableFramesCountValidation: Boolean
        get() = disableFramesCountValidationValue
        set(value) {
            disableFramesCountValidationValue = value
        }

    /**
     * These camera and record getters return the flag value when it is present. When it is absent,
     * orientation and previewRotation become null, nativeNV false, swapUV true and bitrate
     * 10_000_000.
     */
    val orientation
        get() = abFlagsValue.cameraConfiguration?.orientation

    val previewRotation
        get() = abFlagsValue.cameraConfiguration?.previewRotation

    val nativeNV
        get() = abFlagsValue.cameraConfiguration?.nativeNV ?: false

    val swapUV
        get() = abFlagsValue.cameraConfiguration?.swapUV ?: true

    val bitrate
        get() = abFlagsValue.recordSettings?.bitrate ?: 10_000_000

    val resolution: Size? // sorted
        get() {
            val size = abFlagsValue.recordSettings?.resolution ?: return null
            // Puts the longer side first, so a flag of 720x1280 yields 1280x720 and 1280x720 stays
            // as it is. A square size keeps its order.
            return if (size.width > size.height) Size(size.width, size.height) else Size(size.height, size.width)
        }

    /**
     * A null flag here, and in optimizeSemiPlanar and cameraXEnabled, defers to the
     * DeviceCompatibility checks, so results can differ per device while no flag is set.
     */
    val disableCameraMultipleOutputs
        get() = abFlagsValue.disallowMultipleOutputs
            ?: DeviceCompatibility.isCompanionListed(actionCompanion)

    val optimizeSemiPlanar
        get() = abFlagsValue.optimizeSemiPlanar ?: DeviceCompatibility.isDeviceModelSupported()

    /**
     * The remaining flag getters default to false, with these exceptions: cameraXEnabled uses a
     * device check, encodersBanned defaults to an empty list, and renderScriptEnabled and
     * ignoreCryptlexUnknownErrors default to true.
     */
    val sendBestShot
        get() = abFlagsValue.sendBestShot ?: false

    val sendOnDeviceFrames
        get() = abFlagsValue.sendOnDeviceFrames ?: false

    val losslessFrameSendingDataForAnalysisEnabled
        get() = abFlagsValue.losslessFrameSendingDataForAnalysisEnabled ?: false

    val losslessFrameSendingMediaTagEnabled
        get() = abFlagsValue.losslessFrameSendingMediaTagEnabled ?: false

    internal val sendLosslessFrame
        get() = abFlagsValue.sendLosslessFrame ?: false

    internal val proprietaryFormatLosslessPrivateModeEnabled
        get() = abFlagsValue.proprietaryFormatLosslessPrivateModeEnabled ?: false

    internal val cameraXEnabled
        get() = abFlagsValue.cameraXEnabled ?: DeviceCompatibility.isAllowedCompanion(actionCompanion)

    internal val encodersBanned
        get() = abFlagsValue.encodersBanned ?: listOf()

    internal val renderScriptEnabled
        get() = abFlagsValue.renderScriptEnabled ?: true

    internal val ignoreCryptlexUnknownErrors
        get() = abFlagsValue.ignoreCryptlexUnknownErrors ?: true

    internal val telemetryJwsEnabled
        get() = abFlagsValue.telemetryJwsEnabled ?: false

    // Only the first assigned environment is kept
    internal var environment: OzLivenessSDK.Environment? = null
        set(value) {
            // A second assignment is ignored, even with a different value. A null first assignment
            // still sets sandbox and leaves the slot open for a later value.
            if (field != null) return

            // Any value other than PRODUCTION, including null, turns sandbox mode on.
            SdkConfig.sandbox = value != OzLivenessSDK.Environment.PRODUCTION

            field = value
        }

    internal fun updateABFlags(flags: ABFlags?) {
        // A null update keeps the current flags and settings unchanged.
        if (flags == null) return

        flags.attemptsCount?.let {
            // Overwrites any attemptSettings that the host app assigned.
            attemptSettings = OzAttemptsSettings(it.single, it.common)
        }
        flags.logLevel?.let {
            // An unrecognized level name falls back to LogLevel.DEFAULT instead of failing.
            val logLevel = LogLevel.fromName(it) ?: LogLevel.DEFAULT
            OzLivenessSDK.logger.setLevel(logLevel)
        }
        flags.podiumRules?.let {
            // Validation runs before the flags are stored. If it throws, the old flags and their
            // stored JSON stay in place, though attemptSettings and the log level may already have
            // changed.
            PodiumRulesValidator.validate(it)
        }

        abFlagsValue = flags

        // Saves the flags as JSON without enableAbFlagsUpdate; this is the text that
        // getABConfigForKey parses. The storage key string is built at runtime by decryptString.
        internalCode.putAll(
            decryptString("", 50 - TextUtils.lastIndexOf("", '0', 0)).intern() to
                GsonProvider.gson().toJson(flags.copy(enableAbFlagsUpdate = null))
        )
    }

    /**
     * Returns the JSON text of one top-level entry of the stored flags, so string values keep
     * their quotes and nested objects come back as JSON. A missing key gives null.
     */
    internal fun getABConfigForKey(key: String): String? =
        JsonParser.parseString(
            internalCode.getStringValue(decryptString("", TextUtils.indexOf("", '0') + 52).intern())
        ).asJsonObject.get(key)?.toString()

    // A base URL must be set before the access token
    private fun setupConnection(accessToken: String?) {
        // The URL check comes first, so even a null token throws when no base URL is set.
        val url: String = baseUrlValue
            ?: throw OzException(decryptString("", TextUtils.getCapsMode("", 0, 0) + 17).intern())

        // A null token leaves the current API connection as it is.
        if (accessToken != null) {
            val apiConnection = OzConnection.fromServiceToken(
                url,
                accessToken
            )

            OzLivenessSDK.setApiConnection(apiConnection)
        }
    }

    private fun setupLocale(value: OzLocalizationCode?) {
        localeValue = value?.locale
    }

    companion object {

        /**
         * Byte tables read by buildMethodName and buildName. The seed for method names is also
         * taken from nameBytes[4].
         */
        private val nameBytes = byteArrayOf()
        private val lookupNameBytes = byteArrayOf()

        /**
         * Key chars for the two halves of each decryptString round. The MIX keys pass through
         * mixKey, while the ROUND keys go straight to the reflected round helper.
         */
        private const val SECOND_MIX_KEY = '\u26bb'
        private const val SECOND_ROUND_KEY = '\uca2b'
        private const val FIRST_MIX_KEY = '\u6e2e'
        private const val FIRST_ROUND_KEY = '\ud0f5'
        /**
         * Source chars for decodeChars, read from the given offset onward. CHAR_SEED is passed to
         * its second helper for every char.
         */
        private val encodedChars = charArrayOf()
        private const val CHAR_SEED = -7530948664850924656L

        /**
         * Parameter types used to look up the reflected helpers: four ints for the round function,
         * and two objects for the calls that advance the cursor.
         */
        private val roundSignature = arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
        private val cursorSignature = arrayOf<Class<*>>(Any::class.java, Any::class.java)

        /**
         * Static entry point. It folds two longs into one and passes the result to SdkConfig
         * through two reflected calls: the first with 905, then a dispatch method with 205.
         */
        @JvmStatic
        fun submitCombinedValue(low: Long, high: Long) {
            // high is shifted into the upper 32 bits and xored with low. For low = 5 and high = 1
            // the result is 4294967301, but a negative low also flips the upper bits.
            val combined = low xor (high shl 32)
            // Static field read with a null receiver; it is the object the first reflected method
            // runs on.
            val target = SdkConfig::class.java.getField("").get(null)
            try {
                // The same seed is passed as seed, offset and count, so it sets the starting
                // value, the table position and the name length together.
                val seed = (nameBytes[4] - 1).toByte().toInt()
                val method = SdkConfig::class.java.getMethod(buildMethodName(seed, seed, seed), Int::class.java)
                method.isAccessible = true
                method.invoke(target, 905)
            } catch (e: Throwable) {
                // Reflection wraps errors thrown by the called method. Rethrowing the cause lets
                // callers see the original exception.
                throw e.cause ?: e
            }
            val instance = SdkConfig::class.java.getField("").get(null)
            try {
                val converterName = decryptString(
                    "",
                    8 - java.lang.Long.signum(android.os.Process.getElapsedCpuTime())
                ).intern()
                // getMethod with Long::class.java asks for a primitive long parameter. Because it
                // is invoked with a null receiver, it must be a static method of Long.
                val converter = Long::class.javaObjectType.getMethod(converterName, Long::class.java)
                converter.isAccessible = true
                val converted = converter.invoke(null, combined)
                val maxVolume = AudioTrack.getMaxVolume()
                // The target name comes from encodedChars through decodeChars, with its key,
                // offset and length each computed from platform calls.
                val targetName = decodeChars(
                    (java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) - 1).toChar(),
                    -1 - TextUtils.indexOf("", '0'),
                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 23
                ).intern()
                val dispatch = SdkConfig::class.java.getMethod(
                    targetName,
                    SdkConfig::class.java,
                    Int::class.java,
                    Long::class.javaObjectType,
                    Boolean::class.java,
                    Int::class.java,
                    Any::class.java
                )
                dispatch.isAccessible = true
                // The arguments follow the signature above: the SdkConfig instance, 205, the
                // converted value, false, 4 and null.
                dispatch.invoke(null, instance, 205, converted, false, 4, null)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Resolves a helper method by id (loading it on first use) and invokes it statically
        private inline fun invokeCached(id: Int, args: Array<Any?>, load: () -> Any?): Any? {
            try {
                // On a cache miss, load runs and its result is used as the Method. Any other type
                // makes the cast fail inside the try, so that ClassCastException is rethrown as it
                // is.
                val method = MethodCache.get(id) ?: load()
                // The null receiver means every cached helper must be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Only the low 16 bits of the long constant survive the narrowing to Char, so the result
         * equals key.code xor 0x3B87.
         */
        private fun mixKey(key: Char): Int = (key.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code

        // Block cipher over pairs of chars, 16 rounds each
        private fun decryptString(encoded: String, length: Int): String {
            // Reads two chars per step, so the input length must be even, and the requested length
            // must not exceed it, since only the first length chars are returned.
            val input = encoded.toCharArray()
            val cursor = BlockCursor()
            val output = CharArray(input.size)
            cursor.index = 0
            val block = CharArray(2)
            while (cursor.index < input.size) {
                block[0] = input[cursor.index]
                block[1] = input[cursor.index + 1]
                // The round sum starts at 58224 and drops by 40503 after each round, giving 17721
                // in round two and -589824 after all 16 rounds.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // Each half update combines the other half, shifted left by 4 and right by 5,
                    // with the running sum and a key.
                    val mixed = (left.code + sum) xor ((left.code shl 4) + mixKey(FIRST_MIX_KEY))
                    // block[1] is replaced first, and block[0] is then computed from the new
                    // block[1], so the two steps cannot be swapped.
                    block[1] = invokeCached(
                        1588842985,
                        arrayOf<Any?>(right.code, mixed, left.code ushr 5, FIRST_ROUND_KEY.code)
                    ) {
                        MethodCache.load(
                            1602 - java.lang.Long.signum(SystemClock.uptimeMillis()),
                            (ViewConfiguration.getTapTimeout() shr 16) + 44,
                            (java.lang.Long.signum(android.os.Process.getElapsedCpuTime()) - 1).toChar(),
                            -1267563053,
                            false,
                            buildName(-1, 0, 1),
                            roundSignature
                        )
                    } as Char
                    val updated = block[1]
                    val mixedAgain = (updated.code + sum) xor ((updated.code shl 4) + mixKey(SECOND_MIX_KEY))
                    block[0] = invokeCached(
                        1588842985,
                        arrayOf<Any?>(left.code, mixedAgain, updated.code ushr 5, SECOND_ROUND_KEY.code)
                    ) {
                        MethodCache.load(
                            1601 - KeyEvent.getDeadChar(0, 0),
                            43 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                            -1267563053,
                            false,
                            buildName(-1, 0, 1),
                            roundSignature
                        )
                    } as Char
                    sum -= 40503
                }
                output[cursor.index] = block[0]
                output[cursor.index + 1] = block[1]
                // The loop ends only because this reflected call, which receives the cursor twice,
                // moves cursor.index forward.
                invokeCached(606158476, arrayOf<Any?>(cursor, cursor)) {
                    MethodCache.load(
                        (ViewConfiguration.getTapTimeout() shr 16) + 4373,
                        Color.blue(0) + 45,
                        (29075 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                        -824153418,
                        false,
                        buildName(-1, 0, 0),
                        cursorSignature
                    )
                }
            }
            return String(output, 0, length)
        }

        /**
         * Builds length chars from encodedChars, starting at offset. Each source char goes through
         * two reflected helpers, the second also taking its position, CHAR_SEED and the key. The
         * resulting longs are narrowed to chars in a second pass.
         */
        private fun decodeChars(key: Char, offset: Int, length: Int): String {
            val cursor = IndexCursor()
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                // offset + length must stay within encodedChars.
                val source = encodedChars[offset + index]
                val transformed = invokeCached(-572730255, arrayOf<Any?>(source.code)) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    MethodCache.load(
                        KeyEvent.keyCodeFromString("") + 3188,
                        44 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                        (9567 - TextUtils.indexOf("", '0')).toChar(),
                        924680267,
                        false,
                        buildName(-1, 0, 0x15),
                        arrayOf<Class<*>>(Int::class.java)
                    )
                } as Long
                values[index] = invokeCached(
                    1318105616,
                    arrayOf<Any?>(transformed, index.toLong(), CHAR_SEED, key.code)
                ) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    MethodCache.load(
                        4117 - TextUtils.lastIndexOf("", '0'),
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 46,
                        ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 19123).toChar(),
                        -1538136534,
                        false,
                        buildName(-1, 0, 0x13),
                        arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java, Int::class.java)
                    )
                } as Long
                // Advances the cursor; the loop ends only through this call.
                invokeCached(1429364011, arrayOf<Any?>(cursor, cursor)) {
                    MethodCache.load(
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 4041,
                        76 - ImageFormat.getBitsPerPixel(0),
                        (52131 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                        -1074591471,
                        false,
                        buildName(-1, 0, 0x16),
                        cursorSignature
                    )
                }
            }
            val chars = CharArray(length)
            // The cursor is reset because the first loop leaves it at or past length.
            cursor.index = 0
            while (cursor.index < length) {
                // toInt().toChar() keeps only the low 16 bits of each long.
                chars[cursor.index] = values[cursor.index].toInt().toChar()
                invokeCached(1429364011, arrayOf<Any?>(cursor, cursor)) {
                    MethodCache.load(
                        Color.argb(0, 0, 0, 0) + 4041,
                        78 - java.lang.Long.compare(SystemClock.currentThreadTimeMillis(), -1L),
                        (52131 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                        -1074591471,
                        false,
                        buildName(-1, 0, 0x16),
                        cursorSignature
                    )
                }
            }
            return String(chars)
        }

        // Each byte becomes one char in the range 0..255
        private fun asciiString(bytes: ByteArray): String =
            String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })

        /**
         * Starts from 120 - base and subtracts each following table byte; the length is count * 3
         * + 1. With count 0, as in every call here, the loop writes one char of code 120 - base
         * (for example 119 for base 1) and returns without reading lookupNameBytes.
         */
        private fun buildName(start: Int, count: Int, base: Int): String {
            var value = 120 - base
            val length = count * 3 + 1
            var position = start + 4
            val source = lookupNameBytes
            val bytes = ByteArray(length)
            var written = 0
            while (true) {
                position++
                bytes[written] = value.toByte()
                written++
                if (written == length) return asciiString(bytes)
                value += -source[position]
            }
        }

        /**
         * Starts from 103 - 3 * seed and, for each next char, adds a table byte minus 3, reading
         * from offset * 4 + 4. The name has 11 - 4 * count chars, so count 0 gives 11 and count 2
         * gives 3. For example, a first value of 103 followed by a table byte of 5 gives 105 as
         * the second char.
         */
        private fun buildMethodName(seed: Int, offset: Int, count: Int): String {
            var value = 103 - seed * 3
            val source = nameBytes
            var position = offset * 4 + 4
            val shift = count * 4
            val bytes = ByteArray(11 - shift)
            val last = 10 - shift
            var written = 0
            bytes[written] = value.toByte()
            if (written != last) {
                // The step is read before position advances, so char k uses the table byte at the
                // start position plus k - 1.
                var step = source[position].toInt()
                while (true) {
                    value = value + step - 3
                    position++
                    written++
                    bytes[written] = value.toByte()
                    if (written == last) break
                    step = source[position].toInt()
                }
            }
            return asciiString(bytes)
        }
    }
}
