/*
 * Gets an access token by authenticating the session over the connection, and yields null when
 * authentication returns null.
 */
package com.zenmebex.liveness.sdk.network

import com.zenmebex.internal.AnalysisSession

internal class ZenmeBexServiceSessionRequest(private val session: AnalysisSession, private val connection: OzConnection) : suspend () -> String? {
    override suspend fun invoke(): String? = session.authenticate(connection)?.accessToken
}
