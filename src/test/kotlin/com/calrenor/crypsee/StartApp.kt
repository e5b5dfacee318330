package com.calrenor.crypsee

import android.os.Looper
import com.zenmebex.stub.LivenessServer
import io.flutter.stub.DartDriver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Starts the app: MainActivity under Robolectric, driven by the stand-in Dart driver with the calls
 * file given as -Dapp.calls (see README), with the stand-in liveness server running on localhost. Surefire's default includes leave it out of plain `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("START: MainActivity, launcher alias ${AppSharedPref.getLauncherIcon(activity) ?: "launcherAlias.Default"}")
        val calls = System.getProperty("app.calls") ?: return
        val server = LivenessServer.start()
        println("SERVER: ${server.url}")
        try {
            DartDriver(activity.flutterEngine, System.out, 10_000) { shadowOf(Looper.getMainLooper()).idle() }.run(File(calls))
        } finally {
            server.stop()
        }
    }
}
