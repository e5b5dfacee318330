package com.calrenor.crypsee

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.flutter.stub.DartDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val aliases = listOf("Default", "WomensDay", "NewYear", "ValentineDay", "IndependenceDay", "BlackFriday")

    private fun state(alias: String) =
        context.packageManager.getComponentEnabledSetting(ComponentName(context, "com.calrenor.crypsee.launcherAlias.$alias"))

    private fun enabled() = aliases.filter { state(it) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED }

    @Test
    fun startRestoresTheStoredAlias() {
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, "com.calrenor.crypsee.launcherAlias.Default"),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        AppSharedPref.setLauncherIcon(context, "launcherAlias.NewYear")

        Robolectric.buildActivity(MainActivity::class.java).setup()

        assertEquals(listOf("NewYear"), enabled())
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("Default"))
    }

    @Test
    fun changeIconSwitchesAndPersistsTheAlias() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val out = ByteArrayOutputStream()
        val driver = DartDriver(activity.flutterEngine, PrintStream(out), 10_000) { shadowOf(Looper.getMainLooper()).idle() }

        assertEquals("com.calrenor.crypsee.channel.changeIcon -> success: true",
            driver.call("com.calrenor.crypsee.channel", "changeIcon", mapOf("targetIcon" to "ValentineDay")))
        assertEquals(listOf("ValentineDay"), enabled())
        assertEquals("launcherAlias.ValentineDay", AppSharedPref.getLauncherIcon(context))
        assertEquals("com.calrenor.crypsee.channel.other -> success: -1",
            driver.call("com.calrenor.crypsee.channel", "other", null))
    }
}
