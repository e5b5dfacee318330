/*
 * Holds a liveness API that is rebuilt from each authorization state the token repository emits,
 * and lets callers wait briefly for it. Construction launches a collector in the given scope that
 * passes every state to ResultCollector, which writes the api field. isReady and awaitFolderId
 * only read that field. Authentication, reset and the current connection go straight to the token
 * repository.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.network.OzConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Keeps the liveness API that is built from the current authorization state.
 */
internal class AnalysisSession(
    scope: CoroutineScope,
    connectionStore: ConnectionStore,
    internal val configProvider: ConfigProvider,
    internal val apiClientFactory: ApiClientFactory,
    internal val errorLogger: ErrorLogger,
) {

    /**
     * Shared with ResultCollector, which hands it to getApi for non-signature connections.
     */
    internal val tokenRepository = TokenRepository(
        configProvider,
        connectionStore,
        apiClientFactory,
        errorLogger,
    )

    /**
     * Null until a Connected state arrives; ResultCollector sets it back to null for any other
     * state.
     */
    internal var api: OzLivenessApi? = null

    init {
        // Rebuild the API every time the authorization state changes
        scope.launch {
            // collect suspends for as long as the flow runs, so this coroutine lives as long as
            // the scope or the flow.
            tokenRepository.authState().collect(ResultCollector(this@AnalysisSession))
        }
    }

    val connection: OzConnection get() = tokenRepository.connection

    val isReady: Boolean get() = api != null

    fun reset() = tokenRepository.reset()

    /**
     * Returns null if no API appears within 2,000 ms; with checks every 200 ms, that is about ten
     * checks before the timeout.
     */
    suspend fun awaitFolderId(): OzLivenessApi? =
        withTimeoutOrNull(2_000L) {
            // Poll until the collector has built the API
            while (!isReady) {
                delay(200L)
            }
            api
        }

    suspend fun authenticate(connection: OzConnection) = tokenRepository.authenticate(connection)

    /**
     * create takes its arguments in a different order from the constructor and passes them on by
     * name.
     */
    companion object factory {
        fun create(
            connectionStore: ConnectionStore,
            configProvider: ConfigProvider,
            apiClientFactory: ApiClientFactory,
            errorLogger: ErrorLogger,
            scope: CoroutineScope,
        ) = AnalysisSession(
            scope = scope,
            connectionStore = connectionStore,
            configProvider = configProvider,
            apiClientFactory = apiClientFactory,
            errorLogger = errorLogger,
        )
    }
}
