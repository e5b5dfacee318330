package com.zenmebex.internal

/** The two server connections: the API (PRIMARY) and the events/telemetry one (EVENTS). */
enum class ConnectionType {
    PRIMARY, EVENTS;

    companion object {
        /** The connection whose user signs requests: the API one. */
        @JvmField
        val ACTIVE = PRIMARY

        /** The connection after which the A/B flags are synced: the API one. */
        @JvmField
        val SYNC_FLAGS = PRIMARY
    }
}
