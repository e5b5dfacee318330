/*
 * Turns each authorization state into the session's API, using one of two factory calls chosen by
 * connection type. A Connected state yields a new API, and every other state clears it.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.network.Type
import kotlinx.coroutines.flow.FlowCollector

internal class ResultCollector(private val session: AnalysisSession) : FlowCollector<AuthState> {

    override suspend fun emit(value: AuthState) {
        val f = when (value) {
            is AuthState.Connected -> {
                // Signature connections build the API from the base URL and SSL pins only
                if (value.connection.type == Type.SIGNATURE) {
                    session.apiClientFactory.createNonAuthApi(
                        value.connection.baseUrl,
                        session.errorLogger,
                        value.connection.sslPins,
                    )
                } else {
                    // All non-signature connections get the PRIMARY API built with the session's
                    // token repository.
                    session.apiClientFactory.getApi(
                        ConnectionType.PRIMARY,
                        value.connection,
                        session.tokenRepository,
                        true,
                        session.errorLogger,
                    )
                }
            }
            else -> null
        }

        // Assigned on every emission, so isReady stays false after a non-Connected state until the
        // next Connected one.
        session.api = f
    }
}
