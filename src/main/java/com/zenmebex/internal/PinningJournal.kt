package com.zenmebex.internal

/** The journal entry that [ApiClientFactory] writes for a connection's certificate pinning. */
internal object PinningJournal {
    data class Pinning(val state: String, val baseUrl: String, val connection: String)
}
