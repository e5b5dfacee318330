/*
 * Wraps a payload with its event type as a map with type and payload keys.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.domain

class Event<T: ToMap>(val type: EventType, val payload: T) {
    fun toMap() = mapOf("type" to type.string(), "payload" to payload.toMap())
}
