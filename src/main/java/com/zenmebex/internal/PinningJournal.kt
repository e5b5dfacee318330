package com.zenmebex.internal

/** The journal entry that [ApiClientFactory] writes for a connection's certificate pinning. */
@Suppress("ClassName")
internal object getEventSessionId {
    object getAnalyses {
        val component3 = LogEvent.Type.SSL_PINNING
    }

    fun getMediaSet(constant: String, getTaskId: String, integer: String) =
        Pinning(state = constant, baseUrl = getTaskId, connection = integer)

    data class Pinning(val state: String, val baseUrl: String, val connection: String)
}
