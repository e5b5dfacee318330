package com.zenmebex.internal

import com.zenmebex.liveness.sdk.logging.EventObserver
import com.zenmebex.liveness.sdk.logging.JournalObserver
import kotlinx.coroutines.coroutineScope

object EventPublisher {

    // Passes the event to the journal observer as text and to the event observer as JSON.
    suspend fun notifyObservers(
        userObserver: JournalObserver?,
        eventSessionId: SessionEvent,
        sdkObserver: EventObserver?
    ) {
        coroutineScope<Unit> {
            userObserver?.update(eventSessionId.toString())
            try {
                val encodedEvents = GsonProvider.getGson().toJson(eventSessionId)
                sdkObserver?.update(encodedEvents)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
