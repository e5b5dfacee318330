package com.zenmebex.liveness.zenmebex_flutter_plugin.core

import com.zenmebex.liveness.sdk.network.SslPin
import java.util.Calendar
import java.util.TimeZone

object SslPins {
    /**
     * Entries whose hash is not a String or whose expired_at is not a number are silently dropped.
     * Null input returns null.
     */
    fun parse(pins: List<Map<String, Any?>>?): List<SslPin>? {
        // One Calendar is reused for every pin, and each .time call returns a new Date.
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        return pins?.mapNotNull { m ->
            runCatching {
                SslPin(
                    m["hash"] as String,
                    c.apply { timeInMillis = (m["expired_at"] as Number).toLong() }.time
                )
            }.getOrNull()
        }
    }
}
