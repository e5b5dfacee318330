package com.zenmebex.liveness.sdk.network

import com.zenmebex.internal.EventsPayload
import com.zenmebex.internal.GsonProvider
import com.zenmebex.internal.TelemetryEvent
import kotlin.jvm.internal.Ref

class ZenmeBexService {

    private suspend fun sendEvents(events: List<TelemetryEvent>) {
        val eventsJson = GsonProvider.gson().toJsonTree(events)
        // With JWS enabled or a ready encryptor, the wrapped body is serialized and passed through the encryptor
        val vkJson: EventsPayload = if (config.telemetryJwsEnabled || telemetryEncryptor.isSessionReady()) {
            val encEvents = GsonProvider.gson().toJson(EventsPayload(eventsJson))
            val vkBody = telemetryEncryptor.signPayload(encEvents)
            val jsonBody = GsonProvider.gson().toJsonTree(vkBody)
            EventsPayload(jsonBody)
        } else {
            EventsPayload(eventsJson)
        }

        getEventsApi().sendEvents(vkJson)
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
