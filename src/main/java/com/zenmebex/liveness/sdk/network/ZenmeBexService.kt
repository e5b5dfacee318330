package com.zenmebex.liveness.sdk.network

import com.zenmebex.internal.AnalysisSession
import com.zenmebex.internal.ApiClientFactory
import com.zenmebex.internal.ConfigProvider
import com.zenmebex.internal.ConnectionType
import com.zenmebex.internal.ErrorLogger
import com.zenmebex.internal.EventsApi
import com.zenmebex.internal.EventsPayload
import com.zenmebex.internal.GsonProvider
import com.zenmebex.internal.LogEvent
import com.zenmebex.internal.RequestTokenFactory
import com.zenmebex.internal.TelemetryEvent
import com.zenmebex.internal.TokenRepository
import com.zenmebex.liveness.sdk.core.StatusListener
import com.zenmebex.liveness.sdk.exceptions.OzException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The SDK's server side: the API connection ([session]), the events connection ([eventsRepository];
 * without one, events go to the API server), log and telemetry upload and the A/B flags.
 */
class ZenmeBexService internal constructor(
    private val scope: CoroutineScope,
    internal val session: AnalysisSession,
    private val eventsRepository: TokenRepository,
    private val config: ConfigProvider,
    private val telemetryEncryptor: RequestTokenFactory,
    private val errorLogger: ErrorLogger,
) {
    /** The session token of the current capture, sent with its media. */
    var sessionToken: String? = null

    /** Logs in with [connection]; the listener gets the access token (null for a signature connection). */
    fun setApiConnection(connection: OzConnection, statusListener: StatusListener<String?>?) =
        launchFor(statusListener) {
            ZenmeBexServiceSessionRequest(session, connection)().also { getUploadCount(ConnectionType.SYNC_FLAGS)() }
        }

    /** Logs in to the events server; null drops the events connection, so events go to the API server. */
    fun setEventsConnection(connection: OzConnection?, statusListener: StatusListener<String?>?) =
        launchFor(statusListener) {
            if (connection == null) null.also { eventsRepository.reset() }
            else eventsRepository.authenticate(connection)?.accessToken
        }

    fun isLoggedIn(): Boolean = session.tokenRepository.isLoggedIn

    fun logout() {
        session.reset()
        eventsRepository.reset()
    }

    fun getEventSessionId(): String = errorLogger.getSessionId()

    fun uploadEvents(events: List<LogEvent>, statusListener: StatusListener<Unit>) =
        launchFor(statusListener) { getEventsApi().sendLogs(GsonProvider.gson().toJsonTree(events)) }

    private fun <T> launchFor(listener: StatusListener<T>?, call: suspend () -> T) {
        scope.launch {
            val result = runCatching { call() }
            result.onSuccess { listener?.onSuccess(it) }
            result.onFailure { listener?.onError(it as? OzException ?: OzException(it.message)) }
        }
    }

    /** The events server's API, or the API server's when no events connection is set. */
    private fun getEventsApi(): EventsApi = if (eventsRepository.isLoggedIn) {
        ApiClientFactory.getEventsApi(eventsRepository.connection, eventsRepository, errorLogger)
    } else {
        ApiClientFactory.getEventsApi(session.connection, session.tokenRepository, errorLogger)
    }

    private suspend fun updateABFlags() {
        val flags = session.awaitFolderId()?.abFlags() ?: return
        config.telemetryJwsEnabled = flags.get("telemetry_jws_enabled")?.asBoolean ?: false
    }

    private suspend fun sendEvents(events: List<TelemetryEvent>) {
        val eventsJson = GsonProvider.gson().toJsonTree(events)
        // With JWS enabled or a ready encryptor, the wrapped body is serialized and passed through the encryptor
        val vkJson: EventsPayload = if (config.telemetryJwsEnabled || telemetryEncryptor.isSessionReady) {
            val encEvents = GsonProvider.gson().toJson(EventsPayload(eventsJson))
            val vkBody = telemetryEncryptor.createToken(encEvents)
            val jsonBody = GsonProvider.gson().toJsonTree(vkBody)
            EventsPayload(jsonBody)
        } else {
            EventsPayload(eventsJson)
        }

        getEventsApi().sendEvents(vkJson)
    }

    // Refreshes the A/B flags only for the connection type that needs them.
    fun getUploadCount(connectionType: ConnectionType): suspend () -> Unit = {
        if (connectionType == ConnectionType.SYNC_FLAGS) {
            updateABFlags()
        }
    }

    private class ProgressCallback(
        private val callback: ((total: Int, current: Int) -> Unit)?,
        private val ref: Ref.IntRef
    ) : Function1<Int, Unit> {

        override fun invoke(current: Int) = onProgress(current)

        fun onProgress(current: Int) {
            callback?.invoke(ref.element, current)
        }
    }
}
