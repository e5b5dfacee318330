/*
 * Drains stored, encrypted log batches in a background coroutine and uploads their decoded events
 * through the SDK service. Each batch entry is Base64-decoded, decrypted, decoded again and parsed
 * as a LogEvent whose timestamp is shifted by an offset. A sent batch is removed from storage. If
 * that removal fails, its entries are remembered and skipped in later batches. Failed uploads back
 * off with a growing delay, and the loop stops after ten failures in a row.
 */
package com.zenmebex.internal

import android.util.Base64
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.core.StatusListener
import com.zenmebex.liveness.sdk.exceptions.OzException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

typealias LogsUploader = EventUploader
typealias CoroutineContextProvider = DispatcherProvider

class EventUploader(
    private val scope: CoroutineScope,
    private val contextProvider: CoroutineContextProvider,
    private val decoder: EventStorage,
) {

    /**
     * Each call launches its own independent loop in scope on the IO dispatcher.
     */
    fun startUploading() {
        scope.launch(context = contextProvider.io) {

            //sleep 2 seconds before start uploading

            delay(2.seconds)

            // entries that were sent but could not be removed from storage
            val uploadSessionIdSet = mutableSetOf<String>()
            // offset added to event timestamps, kept while further batches follow directly
            var uploadEventsPeriod: Long? = null
            var fails = 0
            var retries = shortDelay
            // fails counts only consecutive upload failures, because any successful send resets it
            // to zero.
            while (isActive && fails < 10) {
                // A throwing nextBatch gives null and is handled like an empty batch: it adds no
                // failure and leads to the normal wait.
                val response = decoder.runCatching {
                    nextBatch()
                }.getOrNull()
                var skipDelay = false
                if (response != null && response.entries.isNotEmpty()) {
                    val period = uploadEventsPeriod ?: TimeOffset.current()
                    uploadEventsPeriod = period

                    // Entries that fail to decode are dropped without counting as a failure.
                    val events = response.entries
                            .filterNot(uploadSessionIdSet::contains)
                            .mapNotNull { base64String ->
                                runCatching {
                                    val decrypted = LogCipher.decryptLogData(Base64.decode(base64String, Base64.DEFAULT))
                                    val json = String(Base64.decode(decrypted, Base64.DEFAULT), Charsets.UTF_8)
                                    val event = GsonProvider.gson().fromJson(json, LogEvent::class.java)
                                    event.copy(timestamp = event.timestamp + period)
                                }.getOrNull()
                            }
                    // a batch without any decodable event counts as sent
                    val sent = events.isEmpty() || uploadEvents(events)
                    if (sent) {
                        fails = 0
                        retries = shortDelay
                        // Remembering the entries keeps them from being resent if storage returns
                        // them again.
                        if (runCatching { decoder.removeBatch(response.id) }.isFailure) {
                            uploadSessionIdSet.addAll(response.entries)
                        }
                        // With hasMore the loop skips the wait and keeps the same timestamp offset
                        // for the next batch.
                        skipDelay = response.hasMore
                    } else {
                        fails++
                    }
                }
                if (!skipDelay) {
                    uploadEventsPeriod = null
                    // after failures wait the current retry delay, then double it up to longDelay
                    val wait = if (fails > 0) retries else shortDelay
                    if (fails > 0) retries = minOf(retries * 2, longDelay)
                    delay(wait)
                }
                yield()
            }
        }
    }

    /**
     * Suspends until the listener reports back, mapping success to true and any OzException to
     * false.
     */
    private suspend fun uploadEvents(events: List<LogEvent>) = suspendCoroutine<Boolean> { c ->
        OzLivenessSDK.service.uploadEvents(events, object : StatusListener<Unit> {

            override fun onSuccess(response: Unit) = c.resume(true)

            override fun onError(exception: OzException) = c.resume(false)

        })
    }

    private companion object {
        val shortDelay = 30.seconds
        val longDelay = 3600.seconds
    }
}
