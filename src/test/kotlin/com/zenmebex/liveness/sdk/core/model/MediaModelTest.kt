package com.zenmebex.liveness.sdk.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonIOException
import com.zenmebex.internal.GsonProvider
import com.zenmebex.liveness.sdk.analysis.entity.Analysis
import com.zenmebex.liveness.sdk.core.AnalysisProfile
import com.zenmebex.liveness.sdk.core.CameraPosition
import com.zenmebex.liveness.sdk.core.CaptureRequest
import com.zenmebex.liveness.sdk.core.MediaRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaModelTest {
    // Built as the plug-in's mapMedia builds them: the public (tag, path) constructors.
    private val video = OzAbstractMedia.OzVideo(OzMediaTag.VideoSelfieSmile, "/data/v/clip.mp4")
    private val photo = OzAbstractMedia.OzDocumentPhoto(OzMediaTag.PhotoIdFront, "/data/p/front.jpg")
    private val shots = OzAbstractMedia.OzShotSet(OzMediaTag.Blank, "/data/s/shots.zip")

    private fun <T : Parcelable> roundTrip(value: T): T {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(value, 0)
            parcel.setDataPosition(0)
            @Suppress("UNCHECKED_CAST")
            return parcel.readParcelable<T>(javaClass.classLoader) as T
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun mediaRoundTripThroughParcel() {
        listOf(video, photo, shots).forEach { assertEquals(it, roundTrip(it)) }
        assertEquals("/data/v/clip.mp4", roundTrip(video).videoPath)
        assertEquals("/data/s/shots.zip", roundTrip(shots).archivePath)
    }

    @Test
    fun captureRequestRoundTripsThroughParcel() {
        val profile = AnalysisProfile(
            Analysis.Type.QUALITY,
            listOf(MediaRequest.ActionMedia(OzAction.Smile, "id-1", mapOf("k" to "v")), MediaRequest.UserMedia(video))
        )
        val request = CaptureRequest(listOf(profile), mapOf("folder" to "x"), listOf(MediaRequest.ActionMedia(OzAction.Scan)), CameraPosition.BACK)
        assertEquals(request, roundTrip(request))
    }

    @Test
    fun sharedGsonWritesActionMediaAndStopsAtHiddenKeys() {
        val gson = GsonProvider.gson()
        val json = gson.toJson(MediaRequest.ActionMedia(OzAction.HeadLeft, "id-2", mapOf("k" to "v")))
        assertTrue(json, json.contains("\"id\":\"id-2\"") && json.contains("HeadLeft") && json.contains("\"k\":\"v\""))
        // Media JSON keys come from MediaSerializer's hidden strings (MediaSerializer.kt:216): writing media stops there.
        assertThrows(JsonIOException::class.java) { gson.toJson(video) }
    }
}
