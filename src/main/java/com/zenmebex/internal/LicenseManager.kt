/*
 * Loads the SDK license, answers feature questions from it, and checks an online license against a
 * server. loadLicense tries each LicenseSource in comparator order and keeps the first payload
 * that loads. It copies the payload's action duration into OzConfig and, for an online license,
 * builds an ApiService. The feature getters read that stored payload and log a not-initialized
 * report while it is still null. validateOnlineLicense runs on the injected scope: it sends a
 * license request, maps HTTP and server error codes to numbered OzException values, verifies and
 * unpacks the returned activation token, checks revocation, expiry, allowed app ids and quotas,
 * and starts a usage report for each quota with room left. The texts it shows or compares against
 * are produced at run time by LicenseCheckCipher.decrypt or the companion's decoding helpers
 * rather than written as literals.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.exceptions.LicenseException
import com.zenmebex.liveness.sdk.exceptions.NoNetworkException
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.security.LicenseSource
import com.zenmebex.liveness.sdk.security.model.LicensePayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import retrofit2.Response
import java.lang.reflect.Method
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.concurrent.TimeoutException

/**
 * Holds every collaborator as constructor state. preferences is internal, so code in the same
 * module can reach the store that validateOnlineLicense writes the license key into.
 */
internal class LicenseManager(
    private val scope: CoroutineScope,
    private val config: OzConfig,
    private val logger: ErrorLogger,
    private val clientFactory: ApiClientFactory,
    private val loader: LicenseLoader,
    internal val preferences: OzLocalizationCode,
    private val appInfo: OzActionCompanion,
    private val tokenVerifier: TokenVerifier,
    private val gson: Gson,
    private val frameSender: FrameSender,
) {
    /**
     * Payload from the last successful loadLicense. It is null before the first load and is set
     * back to null at the start of every load, so after a failed reload the getters see no
     * license.
     */
    private var payload: LicensePayload? = null

    /**
     * Client for the online license endpoint, built only when a loaded payload carries an online
     * license. A failure while building it is swallowed and leaves it null, and a later load
     * without an online license keeps the earlier client.
     */
    private var apiService: ApiService? = null

    /**
     * Failure recorded by the last failed loadLicense. checkIfIsNotInitialized puts its message
     * into the not-initialized report and uses a decoded default text when there is none.
     */
    private var lastError: Throwable? = null

    /**
     * Returns true when no payload is loaded or the features block or flag is missing, so only an
     * explicit false hides the version number. With no payload it first logs the not-initialized
     * report.
     */
    fun isVersionNumberShown(): Boolean {
        checkIfIsNotInitialized()
        return payload?.features?.showVersionNumber ?: true
    }

    /**
     * Uses the opposite default to isVersionNumberShown: a missing payload, features block or null
     * flag all give false, and only an explicit true allows on-device analysis.
     */
    fun isOnDeviceAnalysisAllowed(): Boolean {
        checkIfIsNotInitialized()
        val features = payload?.features ?: return false
        return features.onDeviceLiveness == true
    }

    /**
     * Does nothing once a payload is loaded. Otherwise it builds a report from a decoded prefix,
     * the last load error's message (or a decoded default) and a closing parenthesis. It throws
     * the report as LicenseException when throwError is true and only logs it otherwise. The
     * getters use the logging default, so they go on to answer with their fallbacks.
     */
    internal fun checkIfIsNotInitialized(throwError: Boolean = false) {
        if (payload == null) {
            val os = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 28, os)
            val builder = StringBuilder().append((os[0] as String).intern())
            val errorMessage = lastError?.message ?: run {
                val uptimeMillis = SystemClock.uptimeMillis()
                val i2 = 42 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val b = (16 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toByte()
                val os1 = arrayOfNulls<Any>(1)
                decryptString(i2, "", b, os1)
                (os1[0] as String).intern()
            }
            // For example, with a stored load error whose message is "bad file", the report is the
            // decoded prefix, then "bad file", then ")".
            val message = builder.append(errorMessage).append(')').toString()
            if (throwError) {
                throw LicenseException(message)
            } else {
                logger.logError(message)
            }
        }
    }

    /**
     * Returns the chosen payload or throws. An empty source list throws LicenseException before
     * anything is loaded. All work runs inside runCatching, so every failure goes through the
     * single error path below.
     */
    fun loadLicense(context: Context, licenseSources: List<LicenseSource>, serverUrl: String?): LicensePayload {
        val result = runCatching {
            // Cleared first, so during and after a failing load the manager reports itself as not
            // initialized instead of keeping the previous license.
            payload = null
            if (licenseSources.isEmpty()) {
                val os = arrayOfNulls<Any>(1)
                decryptBlocks(intArrayOf(), TextUtils.lastIndexOf("", '0') + 24, os)
                throw LicenseException((os[0] as String).intern())
            }
            // Sources are sorted with LicenseAssetComparator and mapped eagerly, so loader.setUp
            // runs for every source even when an earlier one already succeeded. The first success
            // in sorted order wins.
            val loadedPayloads = licenseSources
                .sortedWith(LicenseAssetComparator())
                .map { loader.setUp(context, it, serverUrl) }
            // If nothing succeeds, the messages of all failures are joined with ", " in sorted
            // order, and a failure without a message adds an empty entry: failures "A" and "B"
            // give "A, B". getOrNull also treats a success holding null as no payload, which falls
            // through to this exception.
            loadedPayloads.firstOrNull { it.isSuccess }?.getOrNull()
                ?: throw LicenseException(loadedPayloads.joinToString { it.exceptionOrNull()?.message.orEmpty() })
        }
        // Runs only when a payload loaded: it stores the payload, then copies shortActionDuration
        // into the config even when that is null, so a license without the value sets the config
        // field to null.
        result.onSuccess { parsedPayload ->
            payload = parsedPayload
            config.selfieLengthFromLicense = parsedPayload.configs?.shortActionDuration
            val onlineLicense = parsedPayload.configs?.onlineLicense
            // Only an online license gets an ApiService. When its apiUrl is null, a decoded
            // default URL is used instead.
            if (onlineLicense != null) {
                val apiUrl = onlineLicense.apiUrl ?: run {
                    val os = arrayOfNulls<Any>(1)
                    decryptString(
                        KeyEvent.keyCodeFromString("") + 24,
                        "",
                        (26 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toByte(),
                        os
                    )
                    (os[0] as String).intern()
                }
                // Building the client is wrapped in runCatching, so a bad URL does not fail the
                // load and apiService is left null.
                apiService = runCatching { clientFactory.createApiService(apiUrl, logger) }.getOrNull()
            }
        }
        // On failure the error is kept in lastError for later reports and logged. It is rethrown
        // unchanged if it is already an OzException, and otherwise wrapped in LicenseException
        // with the same message, falling back to toString when the message is null.
        result.exceptionOrNull()?.let {
            lastError = it
            logger.logError(it.message ?: it.toString())
            throw it as? OzException ?: LicenseException(it.message ?: it.toString())
        }
        // Only reached on success, so getOrThrow returns the stored payload.
        return result.getOrThrow()
    }

    /**
     * Precedence is online, then master key, then offline. A payload with both an online license
     * and a master key reports ONLINE, and with no payload or configs the result is OFFLINE.
     * Unlike the feature getters, it does not check initialization.
     */
    fun getLicenseType(): MediaSetBuilder {
        val configs = payload?.configs
        return when {
            configs?.onlineLicense != null -> MediaSetBuilder.ONLINE
            configs?.masterLicenceKey != null -> MediaSetBuilder.MASTER_KEY
            else -> MediaSetBuilder.OFFLINE
        }
    }

    /**
     * Starts the online check on the injected scope and returns its Deferred at once. Exceptions
     * raised inside the try below are caught and returned as Result.failure, so callers read the
     * outcome from the Result. A remaining failure is logged before the Result is returned.
     */
    fun validateOnlineLicense(): Deferred<Result<Unit>> {
        val deferred = scope.async {
            // Branch counters are advanced before the check starts
            LicenseCheckCipher.branchCounter = (LicenseCheckCipher.branchMirror + 101) % 128
            val entryStep = LicenseCheckCipher.branchCounter + 85
            LicenseCheckCipher.branchMirror = entryStep % 128
            if (entryStep % 2 == 0) {
                throw NullPointerException()
            }

            // The labelled run lets each early exit (return@check) end the check as a success.
            // Only thrown exceptions reach the catch and become Result.failure.
            var outcome: Result<Unit> = try {
                run check@{
                    // Without an online license there is nothing to check, and the Deferred
                    // completes with success.
                    val license = fetchOnlineLicense() ?: return@check

                    // A new license key resets the stored license state
                    if (preferences.getStoredValue() != license.licenseKey) {
                        // The stored license key is replaced and a paired boolean entry is set to
                        // false in one putAll, so that entry is reset whenever the key changes. An
                        // unchanged key leaves both entries untouched.
                        preferences.putAll(
                            *arrayOf<Pair<String, Any?>>(
                                LicenseCheckCipher.decrypt(
                                    50 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                    (ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 22521).toChar(),
                                    KeyEvent.getDeadChar(0, 0)
                                ) to license.licenseKey,
                                LicenseCheckCipher.decrypt(
                                    67 - TextUtils.getOffsetBefore("", 0),
                                    (LicenseCheckCipher.signOf(TypedValue.complexToFraction(0, 0f, 0f)) + 4793).toChar(),
                                    (ViewConfiguration.getTapTimeout() shr 16) + 50
                                ) to false
                            )
                        )
                    }

                    // Three dispatch keys are drawn before the call and a fourth inside the
                    // argument list. The fourth value drawn is therefore passed first, and
                    // reordering these lines changes which value lands in which parameter.
                    val firstKey = ApiDispatchKeys.next()
                    val secondKey = ApiDispatchKeys.next()
                    val thirdKey = ApiDispatchKeys.next()
                    // A null API from the dispatcher aborts through error() with
                    // IllegalStateException. That exception then goes through the second pass
                    // below like any other unclassified failure.
                    val api = dispatch(
                        -1713065126, 1713065129, ApiDispatchKeys.next(), firstKey, secondKey, thirdKey,
                        arrayOf<Any?>(this@LicenseManager)
                    ) as LicenseApi? ?: error(
                        LicenseCheckCipher.decrypt(
                            35 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (Color.rgb(0, 0, 0) + 16828675).toChar(),
                            Drawable.resolveOpacity(0, 0) + 117
                        )
                    )

                    // A missing account id is replaced with a decoded default, and the same value
                    // is later passed to every usage report.
                    val accountId = license.accountId ?: LicenseCheckCipher.decrypt(
                        35 - TextUtils.lastIndexOf("", '0'),
                        KeyEvent.getDeadChar(0, 0).toChar(),
                        ExpandableListView.getPackedPositionChild(0L) + 153
                    )

                    // A missing product id or license key becomes an empty string, so the request
                    // is always built.
                    val request = appInfo.createMedia(license.productId.orEmpty(), license.licenseKey.orEmpty(), accountId)
                    val response: Response<*> = api.checkLicense(request)

                    // Status codes from 400 up are mapped to errors, and anything lower takes the
                    // token branch.
                    if (response.code() >= 400) {
                        when (val code = response.code()) {
                            400 -> {
                                LicenseCheckCipher.branchMirror = (LicenseCheckCipher.branchCounter + 41) % 128
                                // The error body is read once into errorText and reused for the
                                // final handleResponse call, because a Retrofit/OkHttp response
                                // body can be consumed only once.
                                val errorText = response.errorBody()?.string()
                                // A body that is not JSON, or not a JSON object, makes parsing
                                // fail. runCatching turns that into null, and both error fields
                                // then stay null.
                                val errorJson = runCatching {
                                    if (errorText != null) JsonParser.parseString(errorText).asJsonObject else null
                                }.getOrNull()

                                // The two looked-up JSON fields become errorCode and errorDetail,
                                // and each one stays null when its key is absent.
                                val (errorCode, errorDetail) = if (errorJson != null) {
                                    val reason = if (errorJson.has(
                                            LicenseCheckCipher.decrypt(
                                                Color.rgb(0, 0, 0) + 16777220,
                                                TextUtils.getCapsMode("", 0, 0).toChar(),
                                                TextUtils.lastIndexOf("", '0') + 189
                                            )
                                        )
                                    ) {
                                        errorJson.get(
                                            LicenseCheckCipher.decrypt(
                                                3 - TextUtils.lastIndexOf("", '0'),
                                                TextUtils.getCapsMode("", 0, 0).toChar(),
                                                TextUtils.getOffsetBefore("", 0) + 188
                                            )
                                        ).asString
                                    } else {
                                        null
                                    }
                                    val detail = if (errorJson.has(
                                            LicenseCheckCipher.decrypt(
                                                LicenseCheckCipher.signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 7,
                                                (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                                                191 - TextUtils.lastIndexOf("", '0', 0)
                                            )
                                        )
                                    ) {
                                        errorJson.get(
                                            LicenseCheckCipher.decrypt(
                                                7 - TextUtils.indexOf("", ""),
                                                (1 - LicenseCheckCipher.signOf(ViewConfiguration.getScrollFriction())).toChar(),
                                                TextUtils.indexOf("", '0', 0) + 193
                                            )
                                        ).asString
                                    } else {
                                        null
                                    }
                                    reason to detail
                                } else {
                                    null to null
                                }

                                // A known error code is matched first by its hashCode and then by
                                // full equality with the decoded text. This maps five codes to
                                // OzException numbers 32, 19, 18, 22 and 17. A hash match with
                                // different text, or an unknown code, falls through to the detail
                                // check.
                                if (errorCode != null) {
                                    when (errorCode.hashCode()) {
                                        -1971801819 -> if (errorCode == LicenseCheckCipher.decrypt(
                                                24 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                                (LicenseCheckCipher.signOf(AudioTrack.getMinVolume()) + 64982).toChar(),
                                                285 - LicenseCheckCipher.signOf(TypedValue.complexToFraction(0, 0f, 0f))
                                            )
                                        ) {
                                            throw OzException(
                                                32,
                                                LicenseCheckCipher.decrypt(
                                                    LicenseCheckCipher.signOf(ViewConfiguration.getScrollFriction()) + 74,
                                                    (23506 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                                                    485 - TextUtils.lastIndexOf("", '0', 0)
                                                )
                                            )
                                        }
                                        -1905247559 -> if (errorCode == LicenseCheckCipher.decrypt(
                                                TextUtils.getOffsetBefore("", 0) + 19,
                                                (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                                217 - TextUtils.indexOf("", "")
                                            )
                                        ) {
                                            throw OzException(
                                                19,
                                                LicenseCheckCipher.decrypt(
                                                    46 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                                    (64366 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                                                    440 - TextUtils.getOffsetBefore("", 0)
                                                )
                                            )
                                        }
                                        -1020614816 -> if (errorCode == LicenseCheckCipher.decrypt(
                                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 15,
                                                (24760 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                                                271 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)
                                            )
                                        ) {
                                            throw OzException(
                                                18,
                                                LicenseCheckCipher.decrypt(
                                                    -16777174 - Color.rgb(0, 0, 0),
                                                    ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 42017).toChar(),
                                                    561 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                                                )
                                            )
                                        }
                                        -652300012 -> if (errorCode == LicenseCheckCipher.decrypt(
                                                33 - TextUtils.lastIndexOf("", '0'),
                                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                                                LicenseCheckCipher.signOf(PointF.length(0f, 0f)) + 236
                                            )
                                        ) {
                                            throw OzException(
                                                22,
                                                LicenseCheckCipher.decrypt(
                                                    View.MeasureSpec.getSize(0) + 70,
                                                    (TextUtils.getOffsetAfter("", 0) + 11550).toChar(),
                                                    ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 369
                                                )
                                            )
                                        }
                                        465291763 -> if (errorCode == LicenseCheckCipher.decrypt(
                                                Color.argb(0, 0, 0, 0) + 18,
                                                (653 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                                                LicenseCheckCipher.signOf(AudioTrack.getMaxVolume()) + 198
                                            )
                                        ) {
                                            throw OzException(
                                                17,
                                                LicenseCheckCipher.decrypt(
                                                    (ViewConfiguration.getEdgeSlop() shr 16) + 61,
                                                    (((Process.getThreadPriority(0) + 20) shr 6) + 20566).toChar(),
                                                    309 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                                                )
                                            )
                                        }
                                    }
                                }

                                // Independently of the code, a detail equal to either of two
                                // decoded texts raises OzException 14, the same number a 404 gets.
                                val knownRejection = errorDetail == LicenseCheckCipher.decrypt(
                                    32 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                    (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                                    603 - (ViewConfiguration.getEdgeSlop() shr 16)
                                ) || errorDetail == LicenseCheckCipher.decrypt(
                                    TextUtils.getCapsMode("", 0, 0) + 26,
                                    (40329 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                                    635 - KeyEvent.normalizeMetaState(0)
                                )
                                if (knownRejection) {
                                    throw OzException(
                                        14,
                                        LicenseCheckCipher.decrypt(
                                            64 - View.resolveSizeAndState(0, 0, 0),
                                            ((ViewConfiguration.getScrollBarSize() shr 8) + 50424).toChar(),
                                            SystemClock.elapsedRealtime().compareTo(0L) + 660
                                        )
                                    )
                                }
                                // Any other 400 goes to handleResponse, with the already-read body
                                // text as its message.
                                handleResponse(response, errorText)
                            }
                            // A 404 always maps to OzException 14 without looking at the body.
                            404 -> throw OzException(
                                14,
                                LicenseCheckCipher.decrypt(
                                    KeyEvent.normalizeMetaState(0) + 64,
                                    (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 50423).toChar(),
                                    ImageFormat.getBitsPerPixel(0) + 662
                                )
                            )
                            // 409 and 429 share OzException 15 and the same decoded message.
                            409, 429 -> {
                                if (code == 409) {
                                    LicenseCheckCipher.branchMirror = (LicenseCheckCipher.branchCounter + 121) % 128
                                }
                                throw OzException(
                                    15,
                                    LicenseCheckCipher.decrypt(
                                        KeyEvent.normalizeMetaState(0) + 69,
                                        ((ViewConfiguration.getScrollBarSize() shr 8) + 55173).toChar(),
                                        726 - LicenseCheckCipher.signOf(AudioTrack.getMaxVolume())
                                    )
                                )
                            }
                            else -> {
                                // 5xx responses end the check without an error
                                if (code in 500..599) {
                                    return@check
                                }
                                LicenseCheckCipher.branchCounter = (LicenseCheckCipher.branchMirror + 3) % 128
                                // Remaining codes from 400 up, other than 400, 404, 409, 429 and
                                // 5xx (401 or 403, for example), go to ignoreOrThrowUnknownError
                                // with the response. If it returns, the check ends as a success.
                                ignoreOrThrowUnknownError(response)
                            }
                        }
                    } else {
                        // In the success branch, any exception other than OzException raised here,
                        // including JSON, Base64 and cast errors, is replaced with OzException 24
                        // by the catch at its end.
                        try {
                            // A body that is not a LicenseResponse fails the cast and ends as
                            // OzException 24. A null body or null activationToken instead goes to
                            // ignoreOrThrowUnknownError and, if that returns, ends the check as a
                            // success.
                            val token = (response.body() as LicenseResponse?)?.activationToken
                            if (token == null) {
                                ignoreOrThrowUnknownError(response)
                                return@check
                            }
                            LicenseCheckCipher.branchMirror = (LicenseCheckCipher.branchCounter + 119) % 128

                            // The token is verified against the license's public key before any
                            // part of it is decoded. An exception from verification ends the
                            // branch like any other.
                            tokenVerifier.verifyToken(token, license.publicKey)
                            // The token is split on a decoded separator and the second piece is
                            // taken as the payload. Fewer than two pieces raise OzException 27.
                            val payloadPart = token.split(
                                LicenseCheckCipher.decrypt(
                                    1 - TextUtils.indexOf("", "", 0),
                                    (35212 - MotionEvent.axisFromString("")).toChar(),
                                    794 - LicenseCheckCipher.signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0))
                                )
                            ).getOrNull(1) ?: throw OzException(
                                27,
                                LicenseCheckCipher.decrypt(
                                    47 - View.getDefaultSize(0, 0),
                                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                    LicenseCheckCipher.signOf(AudioTrack.getMinVolume()) + 795
                                )
                            )
                            // The piece is decoded with Base64.URL_SAFE and read as UTF-8 JSON
                            // into LicenseTokenPayload. Malformed Base64 throws
                            // IllegalArgumentException and malformed JSON a Gson exception, and
                            // both become OzException 24.
                            val payloadBytes: ByteArray = Base64.decode(payloadPart, Base64.URL_SAFE)
                            val payload = gson.fromJson(String(payloadBytes, Charsets.UTF_8), LicenseTokenPayload::class.java)

                            // Revocation is checked before expiry, so a token that is both revoked
                            // and expired reports OzException 21.
                            if (payload.isRevoked) {
                                throw OzException(
                                    21,
                                    LicenseCheckCipher.decrypt(
                                        View.MeasureSpec.getMode(0) + 44,
                                        Color.argb(0, 0, 0, 0).toChar(),
                                        841 - TextUtils.lastIndexOf("", '0', 0)
                                    )
                                )
                            }
                            // Times are compared in whole seconds by dividing the clock by 1000.
                            // An expiry before the issue time also fails: issuedAt 200 with
                            // expiresAt 100 gives OzException 20 even when the clock reads 50
                            // seconds.
                            if (payload.expiresAt < payload.issuedAt || payload.expiresAt < System.currentTimeMillis() / 1000) {
                                throw OzException(
                                    20,
                                    LicenseCheckCipher.decrypt(
                                        LicenseCheckCipher.signOf(AudioTrack.getMaxVolume()) + 57,
                                        (39917 - KeyEvent.keyCodeFromString("")).toChar(),
                                        TextUtils.indexOf("", "") + 886
                                    )
                                )
                            }

                            // attributesJson is parsed into name/value attributes with a
                            // TypeToken, so Gson builds a typed list rather than raw maps.
                            val attributes: List<LicenseAttribute> = gson.fromJson(
                                payload.attributesJson,
                                object : TypeToken<List<LicenseAttribute>>() {}.type
                            )
                            // Attributes are grouped by name in first-seen order. (x,"1"),
                            // (y,"2"), (x,"3") gives x to ["1","3"] and y to ["2"], and the same
                            // map later supplies the interval attribute.
                            val grouped = LinkedHashMap<String, MutableList<String>>()
                            for (attribute in attributes) {
                                val groupStep = LicenseCheckCipher.branchMirror + 79
                                LicenseCheckCipher.branchCounter = groupStep % 128
                                val name = attribute.name
                                var values = grouped[name]
                                if (groupStep % 2 != 0) {
                                    val trap = 57 / 0
                                }
                                if (values == null) {
                                    values = ArrayList()
                                    grouped[name] = values
                                }
                                values.add(attribute.value)
                            }

                            // Only groups whose name starts with a decoded prefix are kept. Their
                            // values are flattened into allowedIds in insertion order, with
                            // duplicates kept.
                            val prefixed = LinkedHashMap<String, MutableList<String>>()
                            for (entry in grouped.entries) {
                                if (entry.key.startsWith(
                                        LicenseCheckCipher.decrypt(
                                            KeyEvent.keyCodeFromString("") + 6,
                                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                            944 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                                        )
                                    )
                                ) {
                                    prefixed[entry.key] = entry.value
                                }
                            }
                            val allowedIds = prefixed.entries.flatMap { it.value }

                            // A null quota list becomes an empty list, so a token without quotas
                            // starts no usage reports.
                            val quotas: List<LicenseQuota> = gson.fromJson<List<LicenseQuota>>(
                                payload.quotasJson,
                                object : TypeToken<List<LicenseQuota>>() {}.type
                            ) ?: emptyList()

                            // The report interval is the first value of one decoded attribute
                            // name, parsed as Long. A missing attribute, an empty group or a
                            // non-numeric value gives null.
                            var interval = grouped[
                                LicenseCheckCipher.decrypt(
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 54,
                                    AndroidCharacter.getMirror('0') - 48,
                                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 949
                                )
                            ]?.firstOrNull()?.toLongOrNull()
                            // A value that fails the positive test below is discarded, so "0" or
                            // "-5" falls back to the default just like a missing one.
                            if (interval != null) {
                                val intervalStep = LicenseCheckCipher.branchMirror + 61
                                LicenseCheckCipher.branchCounter = intervalStep % 128
                                val positive = if (intervalStep % 2 != 0) interval > 1L else interval > 0L
                                if (!positive) {
                                    LicenseCheckCipher.branchMirror = (LicenseCheckCipher.branchCounter + 19) % 128
                                    interval = null
                                }
                            }
                            // 5000 is the fallback interval handed to every usage report. A value
                            // of "30000" in the token would give 30000 instead.
                            val reportInterval = interval ?: 5000L

                            // Having no allowed ids at all raises OzException 27 before the app id
                            // is looked up. It shares its number with the missing-payload-piece
                            // case.
                            if (allowedIds.isEmpty()) {
                                throw OzException(
                                    27,
                                    LicenseCheckCipher.decrypt(
                                        47 - (ViewConfiguration.getTapTimeout() shr 16),
                                        View.MeasureSpec.getMode(0).toChar(),
                                        (KeyEvent.getMaxKeyCode() shr 16) + 795
                                    )
                                )
                            }
                            // The app id comes from the OzActionCompanion dispatcher, with keys
                            // drawn in a fixed order. It is fetched a second time for the error
                            // message below.
                            val idKey = AppIdDispatchKeys.next()
                            val appId = OzActionCompanion.dispatch(
                                arrayOf<Any?>(appInfo), AppIdDispatchKeys.next(), 1950200731, idKey,
                                AppIdDispatchKeys.next(), AppIdDispatchKeys.next(), -1950200731
                            ) as String
                            // An app id outside allowedIds raises OzException 29, whose message is
                            // a decoded prefix, the id and a decoded suffix.
                            if (!allowedIds.contains(appId)) {
                                val prefix = LicenseCheckCipher.decrypt(
                                    LicenseCheckCipher.signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 22,
                                    (((Process.getThreadPriority(0) + 20) shr 6) + 55009).toChar(),
                                    LicenseCheckCipher.signOf(AudioTrack.getMaxVolume()) + 1003
                                )
                                val reportedKey = AppIdDispatchKeys.next()
                                val reportedId = OzActionCompanion.dispatch(
                                    arrayOf<Any?>(appInfo), AppIdDispatchKeys.next(), 1950200731, reportedKey,
                                    AppIdDispatchKeys.next(), AppIdDispatchKeys.next(), -1950200731
                                ) as String
                                throw OzException(
                                    29,
                                    prefix + reportedId + LicenseCheckCipher.decrypt(
                                        KeyEvent.normalizeMetaState(0) + 38,
                                        TextUtils.indexOf("", "").toChar(),
                                        TextUtils.indexOf("", '0') + 1027
                                    )
                                )
                            }

                            // Quotas with a null kind are dropped before any quota is acted on.
                            val activeQuotas = ArrayList<LicenseQuota>()
                            for (quota in quotas) {
                                if (quota.kind != null) {
                                    activeQuotas.add(quota)
                                } else {
                                    LicenseCheckCipher.branchMirror = (LicenseCheckCipher.branchCounter + 45) % 128
                                }
                            }

                            // Quotas are processed in token order. A ONCE quota is skipped when
                            // the stored flag read through the dispatcher is true. Otherwise a
                            // quota with room starts a usage report, and the first quota without
                            // room throws OzException 22 naming it. Reports already started for
                            // earlier quotas keep running after that throw.
                            for (quota in activeQuotas) {
                                if (quota.kind == LicenseQuota.Kind.ONCE) {
                                    val flagFirst = FlagDispatchKeys.next()
                                    val flagSecond = FlagDispatchKeys.next()
                                    val flagThird = FlagDispatchKeys.next()
                                    if (OzLocalizationCode.dispatch(
                                            arrayOf<Any?>(preferences), -894239044, FlagDispatchKeys.next(),
                                            flagThird, flagSecond, 894239044, flagFirst
                                        ) as Boolean
                                    ) {
                                        continue
                                    }
                                }
                                // Room means one more use fits: used 9 with limit 10 passes
                                // because 10 <= 10, while used 10 with limit 10 throws.
                                if (quota.used + 1 <= quota.limit) {
                                    launchUsageReport(
                                        api, payload.tokenId, license.productId ?: "", quota,
                                        reportInterval, accountId
                                    )
                                    continue
                                }
                                throw OzException(
                                    22,
                                    LicenseCheckCipher.decrypt(
                                        Drawable.resolveOpacity(0, 0) + 17,
                                        (KeyEvent.keyCodeFromString("") + 24844).toChar(),
                                        1064 - TextUtils.getOffsetAfter("", 0)
                                    ) + quota.name + LicenseCheckCipher.decrypt(
                                        (ViewConfiguration.getPressedStateDuration() shr 16) + 61,
                                        Color.blue(0).toChar(),
                                        1082 - SystemClock.uptimeMillis().compareTo(0L)
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            // OzExceptions keep their own number. Everything else from the success
                            // branch collapses to OzException 24 with a fixed decoded message, and
                            // the original exception is not attached.
                            if (e is OzException) {
                                throw e
                            }
                            throw OzException(
                                24,
                                LicenseCheckCipher.decrypt(
                                    100 - AndroidCharacter.getMirror('0').code,
                                    LicenseCheckCipher.signOf(AudioTrack.getMinVolume()).toChar(),
                                    -16776074 - Color.rgb(0, 0, 0)
                                )
                            )
                        }
                    }
                }
                // Reaching this point, including through any return@check, counts as success.
                Result.success(Unit)
            } catch (e: Throwable) {
                Result.failure(e)
            }

            // Second pass over a failure: each case is rethrown inside its own try, so it ends as
            // a Result again. An OzException passes through unchanged.
            val failure = outcome.exceptionOrNull()
            if (failure != null) {
                outcome = try {
                    if (failure is OzException) {
                        throw failure
                    }
                    // SocketTimeoutException and NoNetworkException both become OzException 23,
                    // with different decoded messages, and TimeoutException becomes 16.
                    // SocketTimeoutException is not a TimeoutException, so each check matches only
                    // its own type.
                    if (failure is SocketTimeoutException) {
                        throw OzException(
                            23,
                            LicenseCheckCipher.decrypt(
                                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 67,
                                (KeyEvent.keyCodeFromString("") + 4862).toChar(),
                                1193 - TextUtils.indexOf("", '0')
                            )
                        )
                    }
                    if (failure is NoNetworkException) {
                        throw OzException(
                            23,
                            LicenseCheckCipher.decrypt(
                                68 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                (4862 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1194
                            )
                        )
                    }
                    if (failure is TimeoutException) {
                        throw OzException(
                            16,
                            LicenseCheckCipher.decrypt(
                                80 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                (54134 - Color.argb(0, 0, 0, 0)).toChar(),
                                1261 - TextUtils.indexOf("", '0', 0)
                            )
                        )
                    }
                    // Any other failure, such as the IllegalStateException from a null API, is
                    // handed to ignoreOrThrowUnknownError without a response. If that returns
                    // normally, the failure is dropped and the outcome becomes success.
                    ignoreOrThrowUnknownError(null)
                    Result.success(Unit)
                } catch (e: Throwable) {
                    Result.failure(e)
                }
            }

            // Only a failure that survived the second pass is logged, and only by its message.
            val error = outcome.exceptionOrNull()
            if (error != null) {
                val log = logger
                if (log != null) {
                    LicenseCheckCipher.branchMirror = (LicenseCheckCipher.branchCounter + 59) % 128
                    log.logError(error.message)
                }
            }
            outcome
        }
        launchCounter = (launchSeed + 109) % 128
        return deferred
    }

    /**
     * Starts one usage report for a quota. It runs in GlobalScope with the context from
     * frameSender, so it is not a child of the manager's scope and is not cancelled with it.
     * validateOnlineLicense does not keep the returned Job.
     */
    private fun launchUsageReport(api: ApiService, tokenId: String, productId: String, quota: LicenseQuota, interval: Long, accountId: String): Job {
        val job = GlobalScope.launch(frameSender.launchContext(), block = GetAnalysesTask(interval, api, quota, tokenId, productId, accountId, this))
        val next = counterB + 41
        counterA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return job
    }

    /**
     * Draws four keys from BestShotData in order and passes the fourth as the first key argument,
     * with this as the only dispatcher argument. The result is cast to OnlineLicense, and null
     * means no online license.
     */
    private fun fetchOnlineLicense(): LicensePayload.OnlineLicense? {
        val first = BestShotData.nextValue()
        val second = BestShotData.nextValue()
        val third = BestShotData.nextValue()
        return dispatch(414642286, -414642284, BestShotData.nextValue(), first, second, third, arrayOf<Any?>(this)) as LicensePayload.OnlineLicense?
    }

    /**
     * Passes this, the response and the message to the dispatcher, with keys drawn the same way as
     * in fetchOnlineLicense. Its return value is ignored.
     */
    private fun handleResponse(response: Response<*>?, message: String?) {
        val first = BestShotData.nextValue()
        val second = BestShotData.nextValue()
        val third = BestShotData.nextValue()
        dispatch(119370219, -119370218, BestShotData.nextValue(), first, second, third, arrayOf<Any?>(this, response, message))
    }

    /**
     * Forwards to handleResponse. Every caller in validateOnlineLicense passes only a response or
     * null, so the message there is always null.
     */
    private fun ignoreOrThrowUnknownError(response: Response<*>?, message: String? = null) {
        handleResponse(response, message)
    }

    // Encrypted string table and branch counters used by the license check
    private object LicenseCheckCipher {
        /**
         * Byte deltas read by decodeName. It starts empty, and decodeName reads it only when asked
         * for more than one character.
         */
        private var nameBytes: ByteArray? = byteArrayOf()
        private var decodeCounter = 0
        private var decodeMirror = 1
        /**
         * Both counters are visible to the outer class, which updates them at many branches of
         * validateOnlineLicense. They stay in 0..127 because each update takes % 128 of a
         * non-negative sum.
         */
        var branchCounter = 0
        var branchMirror = 1
        private val cipherTable = CharArray(1389).also {
            ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1)).asCharBuffer().get(it, 0, 1389)
        }
        private const val CIPHER_KEY = 7552538270672904995L

        /**
         * Gives the sign as -1, 0 or 1. NaN fails both tests and gives -1, and -0f equals 0f, so
         * it gives 0.
         */
        fun signOf(value: Float): Int = if (value > 0f) 1 else if (value == 0f) 0 else -1

        fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        // Decodes `length` chars starting at `offset` of the table through reflectively loaded helpers
        fun decrypt(length: Int, seed: Char, offset: Int): String {
            // holder.index is the loop position. Neither loop increments it itself, so each pass
            // relies on the invoked advance helper to move it forward.
            val holder = IndexHolder()
            val values = LongArray(length)
            holder.index = 0
            try {
                // First pass: the table char at offset + position is unmasked and then mixed with
                // the position, CIPHER_KEY and the seed char. Each step uses a Method looked up by
                // id in MethodRegistry and loaded on first use. offset + length must stay within
                // cipherTable, or the read throws ArrayIndexOutOfBoundsException.
                while (holder.index < length) {
                    decodeMirror = (decodeCounter + 67) % 128
                    val position = holder.index
                    val encoded = cipherTable[offset + position]
                    var unmask = MethodRegistry.find(-572730255)
                    if (unmask == null) {
                        unmask = MethodRegistry.load(
                            3188 - TextUtils.indexOf("", "", 0),
                            TextUtils.indexOf("", '0') + 45,
                            (9568 - signOf(AudioTrack.getMinVolume())).toChar(),
                            924680267,
                            false,
                            decodeName(0, 1, 0),
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                        )
                    }
                    val unmasked = (unmask as Method).invoke(null, encoded.code) as Long
                    var mix = MethodRegistry.find(1318105616)
                    if (mix == null) {
                        mix = MethodRegistry.load(
                            ExpandableListView.getPackedPositionType(0L) + 4118,
                            ImageFormat.getBitsPerPixel(0) + 47,
                            (19123 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                            -1538136534,
                            false,
                            decodeName(0, 3, 0),
                            arrayOf<Class<*>>(
                                Long::class.javaPrimitiveType!!,
                                Long::class.javaPrimitiveType!!,
                                Long::class.javaPrimitiveType!!,
                                Int::class.javaPrimitiveType!!
                            )
                        )
                    }
                    values[position] = (mix as Method).invoke(null, unmasked, position.toLong(), CIPHER_KEY, seed.code) as Long
                    var advance = MethodRegistry.find(1429364011)
                    if (advance == null) {
                        advance = MethodRegistry.load(
                            Process.getGidForName("") + 4042,
                            77 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (52131 - TextUtils.indexOf("", "", 0)).toChar(),
                            -1074591471,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, holder, holder)
                }
                // The second pass keeps only the low 16 bits of each mixed value as a char. The
                // string is interned, so equal decoded texts share one instance.
                val chars = CharArray(length)
                holder.index = 0
                while (holder.index < length) {
                    decodeCounter = (decodeMirror + 41) % 128
                    chars[holder.index] = values[holder.index].toInt().toChar()
                    var advance = MethodRegistry.find(1429364011)
                    if (advance == null) {
                        advance = MethodRegistry.load(
                            4041 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 77,
                            (52131 - View.MeasureSpec.getMode(0)).toChar(),
                            -1074591471,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, holder, holder)
                }
                return String(chars).intern()
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException.
                // Rethrowing the cause surfaces the helper's own exception, and an exception
                // without a cause passes through unchanged.
                throw e.cause ?: e
            }
        }

        /**
         * Builds a name of count * 2 + 1 chars. The first char is start + 98, and each later one
         * adds the next byte of nameBytes, starting at index 4 - shift * 2. Every call shown uses
         * count 0, which gives a one-char result that returns before nameBytes is read.
         */
        private fun decodeName(count: Int, start: Byte, shift: Int): String {
            val length = count * 2 + 1
            var value = start + 98
            val source = nameBytes
            var position = 4 - shift * 2
            val out = ByteArray(length)
            var written = 0
            if (source == null) {
                value += position
                position++
            }
            while (true) {
                out[written] = value.toByte()
                if (++written == length) {
                    // Bytes are widened with and 0xff, so stored values above 127 become chars
                    // 128..255 instead of negative codes.
                    return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
                }
                value += source!![position]
                position++
            }
        }
    }

    companion object {
        /**
         * Raw round-key table for decryptBlocks. Each entry passes through a looked-up transform
         * before use, and decryptBlocks needs the table non-null with at least 18 entries.
         */
        private var keyTable: IntArray? = null
        private var launchCounter = 0
        private var launchSeed = 0

        // Rolling branch counters; some parities abort the call with a NullPointerException.
        private var counterA = 0
        private var counterB = 1

        // Keyed dispatcher of merged members; their bodies are not in the project.
        @Suppress("UNUSED_PARAMETER")
        private fun dispatch(id: Int, key: Int, a: Int, b: Int, c: Int, d: Int, args: Array<Any?>): Any? =
            throw NoSuchMethodException(id.toString())

        // args[0] holds the manager instance; the result is the boxed flag.
        @JvmStatic
        private fun hasCustomLogo(args: Array<Any?>): Any {
            val manager = args[0] as LicenseManager
            // Logs the not-initialized report when no payload is loaded. It answers false in that
            // case and also when customLogo is missing.
            manager.checkIfIsNotInitialized()
            return manager.payload?.configs?.customLogo ?: false
        }

        // Decodes a block-encoded string with the round keys derived from keyTable; the result is stored in out[0].
        private fun decryptBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            // block holds the four 16-bit chars of the current 64-bit block. chars receives two
            // output chars per input Int, so data must hold an even number of Ints.
            val state = BlockState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            var keys = keyTable
            if (keys != null) {
                val transformed = IntArray(keys.size)
                for (i in keys.indices) {
                    transformed[i] = try {
                        val method = MethodResolver.cached(135063419) ?: run {
                            val minVolume = AudioTrack.getMinVolume()
                            val b: Byte = 0
                            val b1 = b
                            MethodResolver.resolve(
                                1799 - (android.os.Process.myTid() shr 22),
                                85 - (ViewConfiguration.getTapTimeout() shr 16),
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                -489835711,
                                false,
                                decryptName(b, b1, b1),
                                arrayOf<Class<*>>(Integer.TYPE)
                            )
                        }
                        (method as Method).invoke(null, keys[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                keys = transformed
            }
            // keyCount is the transformed array's size, which equals keyTable's.
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            // roundKeys is a transformed copy of keyTable, so swapKeys below never changes
            // keyTable itself.
            var source = keyTable
            if (source != null) {
                val transformed = IntArray(source.size)
                for (i in source.indices) {
                    transformed[i] = try {
                        val method = MethodResolver.cached(135063419) ?: run {
                            val b: Byte = 0
                            val b1 = b
                            MethodResolver.resolve(
                                1799 - (ViewConfiguration.getScrollBarSize() shr 8),
                                TextUtils.indexOf("", '0', 0) + 86,
                                View.resolveSize(0, 0).toChar(),
                                -489835711,
                                false,
                                decryptName(b, b1, b1),
                                arrayOf<Class<*>>(Integer.TYPE)
                            )
                        }
                        (method as Method).invoke(null, source[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                source = transformed
            }
            System.arraycopy(source, 0, roundKeys, 0, keyCount)
            state.index = 0
            // Each iteration decodes one 64-bit block. data[index] is the left half and data[index
            // + 1] the right; they are split into four chars and rejoined, so left and right equal
            // those two Ints.
            while (state.index < data.size) {
                block[0] = (data[state.index] shr 16).toChar()
                block[1] = data[state.index].toChar()
                block[2] = (data[state.index + 1] shr 16).toChar()
                block[3] = data[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // swapKeys runs before and after every block on the same array, so each block
                // starts from the key order the previous block left.
                BlockState.swapKeys(roundKeys)
                // Sixteen Feistel rounds. The left half is XORed with the round key and mixed,
                // then passed with the state to a looked-up round helper. The halves then move, so
                // the helper's result becomes the new right half.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockState.mix(state.left)
                    val next = try {
                        val method = MethodResolver.cached(-1001374723) ?: run {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val b: Byte = 0
                            val b1 = (b + 1).toByte()
                            MethodResolver.resolve(
                                KeyEvent.getModifierMetaStateMask().toByte() + 2471,
                                43 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                TextUtils.indexOf("", "", 0, 0).toChar(),
                                781283271,
                                false,
                                decryptName(b, b1, (b1 - 1).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Integer.TYPE, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                // After the rounds, the last move is undone by swapping the halves back. Keys 16
                // and 17 are then XORed into right and left, which is why roundKeys needs 18
                // entries.
                val swapped = state.left
                state.left = state.right
                state.right = swapped
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockState.swapKeys(roundKeys)
                // The block's four output chars are written from index * 2 onward. The loop relies
                // on the helper invoked next to move state.index on.
                chars[state.index * 2] = block[0]
                chars[state.index * 2 + 1] = block[1]
                chars[state.index * 2 + 2] = block[2]
                chars[state.index * 2 + 3] = block[3]
                try {
                    val method = MethodResolver.cached(-2063145078) ?: run {
                        val b: Byte = 0
                        val b1 = (b + 3).toByte()
                        MethodResolver.resolve(
                            1523 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            41 - TextUtils.getOffsetAfter("", 0),
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 35846).toChar(),
                            1875358640,
                            false,
                            decryptName(b, b1, (b1 - 3).toByte()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars of the decoded output become the string.
            out[0] = String(chars, 0, length)
        }

        // Hidden steps: decode a string of the hidden table into out[0] / build a hidden helper's name.
        @Suppress("UNUSED_PARAMETER")
        private fun decryptString(length: Int, data: String, shift: Byte, out: Array<Any?>): Unit =
            throw UnsupportedOperationException("hidden step is not part of the project")

        @Suppress("UNUSED_PARAMETER")
        private fun decryptName(start: Byte, count: Byte, shift: Byte): String =
            throw UnsupportedOperationException("hidden step is not part of the project")
    }
}

