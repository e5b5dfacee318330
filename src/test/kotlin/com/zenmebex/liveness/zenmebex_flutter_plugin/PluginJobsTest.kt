package com.zenmebex.liveness.zenmebex_flutter_plugin

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.calrenor.crypsee.MainActivity
import com.zenmebex.internal.LogActivity
import com.zenmebex.liveness.sdk.R
import io.flutter.stub.DartDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/** The plug-in's jobs, driven through MainActivity's engine as Dart would call them. */
@RunWith(RobolectricTestRunner::class)
class PluginJobsTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val out = ByteArrayOutputStream()
    private val driver = DartDriver(activity.flutterEngine, PrintStream(out), 10_000) { shadowOf(Looper.getMainLooper()).idle() }

    private fun call(method: String, args: Map<String, Any?>? = null) =
        driver.call(CHANNEL, method, args).removePrefix("$CHANNEL.$method -> ")

    @Test
    fun listenArgumentPicksTheSinkThatGetsTheOutcome() {
        driver.run(org.json.JSONObject("""{"listen": "$CHANNEL/liveness_result", "args": "liveness"}"""))
        assertEquals("success: ", call("startLiveness", emptyMap()))
        assertTrue(out.toString().contains("event $CHANNEL/liveness_result: error ERROR_INCORRECT_PARAMETERS Parameter 'actions' is required"))
        assertEquals("error: ERROR_INCORRECT_PARAMETERS Parameter 'actions' is required", call("executeLiveness", emptyMap()))
    }

    @Test
    fun initRepliesFalseForEachLicenceThatCannotLoad() {
        val notJson = File.createTempFile("licence", ".json").apply { writeText("not json") }
        assertEquals("success: false", call("init", mapOf("licenses" to listOf("/no/such/licence.json"))))
        assertEquals("success: false", call("init", mapOf("licenses" to listOf(notJson.path))))
        assertEquals("success: false", call("init", mapOf("licenses" to emptyList<String>(), "masterLicenseSignature" to "sig")))
    }

    @Test
    fun settingsCallsCheckTheirParametersAndEndAtTheHiddenPrefsStore() {
        assertEquals("success: 1.0.0", call("getSDKVersion"))
        assertEquals("success: [\"EN\"]", call("supportedLanguages"))
        assertEquals("error: ERROR_INCORRECT_PARAMETERS Parameters 'singleCount' and 'commonCount' are required",
            call("attemptSettings", mapOf("singleCount" to 2)))
        assertEquals("error: ERROR_INCORRECT_PARAMETERS Parameter 'lang' is required", call("setLocalization", emptyMap()))
        assertEndsInStaticInitOf("com.zenmebex.internal.OzLocalizationCode", call("setEnvironment", mapOf("environment" to "DEBUG")))
    }

    @Test
    fun clearActionVideosEmptiesTheMediaFolder() {
        call("init", mapOf("licenses" to emptyList<String>()))
        val video = File(activity.filesDir, "media/action.mp4").apply { parentFile!!.mkdirs(); writeText("v") }
        assertEquals("success: ", call("clearActionVideos"))
        assertFalse(video.exists())
    }

    @Test
    fun connectionsNeedTheirParametersAndEndAtTheHiddenConnectionStore() {
        assertEquals("error: ERROR_INCORRECT_PARAMETERS Parameters 'username', 'password', and 'host' are required",
            call("setApiConnectionWithCredentials", mapOf("username" to "user@localhost", "host" to "http://localhost/")))
        assertEquals("error: ERROR_INCORRECT_PARAMETERS Parameters 'token' and 'host' are required",
            call("setEventConnectionWithToken", mapOf("host" to "http://localhost/")))
        assertEndsInStaticInitOf("com.zenmebex.internal.ConnectionStore", call("setApiConnectionWithCredentials",
            mapOf("username" to "user@localhost", "password" to "password", "host" to "http://localhost/")))
        val sessionId = call("eventSessionId")
        assertEquals(sessionId, call("eventSessionId"))
        assertTrue(sessionId.matches(Regex("success: [0-9a-f-]{36}")))
    }

    @Test
    fun containerBytesOfAnUnknownIdIsAnError() {
        assertEquals("error: ERROR_INCORRECT_PARAMETERS Container not found for id: nope", call("getContainerBytes", mapOf("containerId" to "nope")))
    }

    @Test
    fun logViewerOpensAndClearEmptiesIt() {
        val log = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        val text = log.findViewById<TextView>(R.id.logText)
        log.findViewById<Button>(R.id.clearButton).performClick()
        assertEquals("", text.text.toString())
    }

    /** The hidden tables of [className] are empty, so its static init fails (later calls see the class as unusable). */
    private fun assertEndsInStaticInitOf(className: String, reply: String) = assertTrue(reply,
        reply.startsWith("crash: java.lang.ExceptionInInitializerError") || reply.contains("Could not initialize class $className"))

    private companion object {
        const val CHANNEL = "zenmebex_flutter_plugin"
    }
}
