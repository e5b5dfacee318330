package com.zenmebex.internal

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import retrofit2.http.Body
import retrofit2.http.POST

/** The events server: telemetry events and log events. */
internal interface EventsApi {

    @POST("api/events/")
    suspend fun sendEvents(@Body payload: EventsPayload)

    /** [events] is the JSON list of LogEvents. */
    @POST("api/logs/")
    suspend fun sendLogs(@Body events: JsonElement)
}

internal data class EventsPayload(@SerializedName("events") val events: JsonElement)
