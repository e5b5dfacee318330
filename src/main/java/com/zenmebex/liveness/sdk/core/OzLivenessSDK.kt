package com.zenmebex.liveness.sdk.core

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.zenmebex.internal.AnalysisSession
import com.zenmebex.internal.ApiClientFactory
import com.zenmebex.internal.ConfigProvider
import com.zenmebex.internal.ConnectionStore
import com.zenmebex.internal.ConnectionType
import com.zenmebex.internal.DispatcherProvider
import com.zenmebex.internal.ErrorLogger
import com.zenmebex.internal.LicenseLoader
import com.zenmebex.internal.LicenseManager
import com.zenmebex.internal.MediaSetHandler
import com.zenmebex.internal.MediaPackageWriter
import com.zenmebex.internal.MediaStorage
import com.zenmebex.internal.NativeCore
import com.zenmebex.internal.OzActionCompanion
import com.zenmebex.internal.RequestTokenFactory
import com.zenmebex.internal.SdkLogger
import com.zenmebex.internal.TokenRepository
import com.zenmebex.internal.TokenSigner
import com.zenmebex.internal.signedPayloadOf
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzAction
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.exceptions.LicenseException
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.network.OzConnection
import com.zenmebex.liveness.sdk.network.ZenmeBexService
import com.zenmebex.liveness.sdk.screens.LivenessActivity
import com.zenmebex.liveness.sdk.security.LicenseSource
import com.zenmebex.liveness.sdk.security.model.LicensePayload
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The SDK's entry point: settings, logger, licence, server connections and the capture screen. */
@SuppressLint("StaticFieldLeak")
object OzLivenessSDK {
    enum class Environment { DEBUG, PRODUCTION }

    /** Keys of the capture screen's result. */
    object Extra {
        const val REQUEST_CODE = "com.zenmebex.liveness.sdk.REQUEST_CODE"
        const val EXTRA_RESULT_CODE = "com.zenmebex.liveness.sdk.RESULT_CODE"
        const val EXTRA_ERROR_MESSAGE = "com.zenmebex.liveness.sdk.ERROR_MESSAGE"
        const val EXTRA_MEDIA_RESULT = "com.zenmebex.liveness.sdk.MEDIA_RESULT"
        const val EXTRA_DATA_CONTAINER = "com.zenmebex.liveness.sdk.DATA_CONTAINER"
    }

    /** The project's version, written into version.properties by the build. */
    val version: String = Properties().apply {
        OzLivenessSDK::class.java.getResourceAsStream("version.properties")?.use { load(it) }
    }.getProperty("version", "")

    var context: Context? = null
        private set

    val requireContext: Context
        @JvmName("requireContext") get() = context ?: throw IllegalStateException("OzLivenessSDK.init was not called")

    fun getRequireContext(): Context = requireContext

    internal val dispatchers = DispatcherProvider()
    internal val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.io)

    private val errorLogger = ErrorLogger(coroutineScope, dispatchers)
    val logger: SdkLogger
        @JvmName("logger") get() = errorLogger

    fun getLogger(): SdkLogger = logger

    /** The SDK's own preferences store. */
    internal val preferences by lazy { com.zenmebex.internal.OzLocalizationCode() }
    private val appInfo by lazy { OzActionCompanion() }

    val config: OzConfig by lazy { OzConfig(preferences, errorLogger, appInfo) }

    @JvmField
    internal val containerBuilder = MediaPackageWriter()

    internal fun getContainerBuilder() = containerBuilder

    /** The session whose device telemetry is reported, and the container its events go to. */
    class DeviceInfo internal constructor(internal val container: MediaPackageWriter) {
        fun sessionId(): String = errorLogger.getSessionId()
    }

    val deviceInfo = DeviceInfo(containerBuilder)

    private val configProvider = ConfigProvider()
    private val connectionStore by lazy { ConnectionStore(NativeCore, preferences, errorLogger) }

    internal val service: ZenmeBexService by lazy {
        ZenmeBexService(
            coroutineScope,
            AnalysisSession.create(connectionStore, configProvider, ApiClientFactory, errorLogger, coroutineScope),
            TokenRepository(configProvider, connectionStore, ApiClientFactory, errorLogger, ConnectionType.EVENTS),
            configProvider,
            RequestTokenFactory(connectionStore = connectionStore, tokenSigner = TokenSigner()),
            errorLogger,
        )
    }

    internal val licenseManager: LicenseManager by lazy {
        LicenseManager(
            coroutineScope, config, errorLogger, ApiClientFactory,
            LicenseLoader(config, MediaSetHandler(), preferences, com.zenmebex.internal.OzAction(errorLogger)),
            preferences, appInfo, NativeCore, Gson(), dispatchers,
        )
    }

    @JvmStatic
    fun init(context: Context, licenses: List<LicenseSource>, statusListener: StatusListener<LicensePayload>) =
        init(context, licenses, null, statusListener)

    /** Binds the SDK to [context], starts the logger and loads the licence; the listener gets its payload. */
    @JvmStatic
    fun init(
        context: Context,
        licenses: List<LicenseSource>,
        masterLicenseSignature: String?,
        statusListener: StatusListener<LicensePayload>,
    ) {
        val appContext = context.applicationContext
        this.context = appContext
        val payload = try {
            preferences.bind(appContext)
            errorLogger.start(appContext)
            coroutineScope.launch(block = cleanupCoroutine(appContext, this))
            licenseManager.loadLicense(appContext, licenses, masterLicenseSignature)
        } catch (e: Throwable) {
            return statusListener.onError(e as? OzException ?: LicenseException(e.toString()))
        }
        statusListener.onSuccess(payload)
    }

    fun setEnvironment(environment: Environment) {
        config.environment = environment
    }

    fun isLoggedIn(): Boolean = service.isLoggedIn()

    fun logout() = service.logout()

    fun getEventSessionId(): String = errorLogger.getSessionId()

    @JvmOverloads
    fun setApiConnection(connection: OzConnection, host: String? = null, statusListener: StatusListener<String?>? = null) =
        service.setApiConnection(connection, statusListener)

    fun setEventsConnection(connection: OzConnection?, statusListener: StatusListener<String?>?) =
        service.setEventsConnection(connection, statusListener)

    fun generateSignedPayload(media: List<OzAbstractMedia>): String = signedPayloadOf(media)

    fun clearActionVideos() = MediaStorage.clear(requireContext)

    fun createStartIntent(actions: List<OzAction>): Intent = LivenessActivity.intent(requireContext, actions)

    fun createMediaCaptureScreen(request: CaptureRequest, sessionToken: String): Intent =
        LivenessActivity.intent(requireContext, request, sessionToken)

    @Suppress("DEPRECATION")
    fun getResultFromIntent(intent: Intent?): List<OzAbstractMedia>? =
        intent?.getParcelableArrayExtra(Extra.EXTRA_MEDIA_RESULT)?.map { it as OzAbstractMedia }

    @Suppress("DEPRECATION")
    fun getContainerFromIntent(intent: Intent?): DataContainer? = intent?.getParcelableExtra(Extra.EXTRA_DATA_CONTAINER)

    fun getErrorFromIntent(intent: Intent?): String? = intent?.getStringExtra(Extra.EXTRA_ERROR_MESSAGE)
}
