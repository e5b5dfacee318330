/*
 * Keeps the app's launcher icon in line with a stored choice by enabling one activity alias and
 * disabling the others. A Flutter method channel carries "changeIcon" requests. Each request is
 * saved through AppSharedPref and then applied by setIcon. On each onCreate the stored choice is
 * read back, and setIcon runs again if any alias's enabled state disagrees with it. The aliases
 * list is shared by both paths. Component names are built by appending an alias to the package
 * name.
 */
package com.calrenor.crypsee

import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterFragmentActivity() {
    private val CHANNEL = "com.calrenor.crypsee.channel"
    /**
     * setIcon treats the last non-target entry specially, so the order of this list matters.
     */
    private val aliases = listOf(
        "launcherAlias.Default",
        "launcherAlias.WomensDay",
        "launcherAlias.NewYear",
        "launcherAlias.ValentineDay",
        "launcherAlias.IndependenceDay",
        "launcherAlias.BlackFriday"
    )

    /**
     * True when the FLAG_DEBUGGABLE bit is set in applicationInfo.flags.
     */
    private val isDebuggable: Boolean
        get() = 0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With nothing stored, "launcherAlias.Default" is treated as the expected icon.
        val currentIcon = AppSharedPref.getLauncherIcon(this) ?: "launcherAlias.Default"
        ensureIconState(currentIcon)
    }

    private fun ensureIconState(targetAlias: String) {
        val packageManager = applicationContext.packageManager
        val packageName = applicationContext.packageName

        if (aliases.isEmpty()) return

        for (alias in aliases) {
            val state = packageManager.getComponentEnabledSetting(
                ComponentName(packageName, "$packageName.$alias")
            )
            // Only explicitly set states count; the manifest default state falls to else and is
            // never a mismatch. For example, with target "launcherAlias.NewYear", a Default alias
            // reported ENABLED is a mismatch.
            val mismatch = when (state) {
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED -> alias == targetAlias
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> alias != targetAlias
                else -> false
            }
            if (mismatch) {
                Log.i("AppIcon", "Icon state mismatch, restoring to $targetAlias")
                setIcon(targetAlias)
                // A single setIcon call rewrites every alias, so checking further is unneeded.
                break
            }
        }
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        super.configureFlutterEngine(flutterEngine)

        val methodChannel =
            MethodChannel(flutterEngine.dartExecutor, CHANNEL)
        methodChannel.setMethodCallHandler { call, result ->
            try {
                when (call.method) {
                    "changeIcon" -> {
                        // An argument "NewYear" gives "launcherAlias.NewYear". A missing argument
                        // throws here and is only logged by the catch below.
                        val targetIconName =
                            "launcherAlias." + call.argument<String>("targetIcon")!!
                        // The choice is saved before it is applied so that onCreate can restore it
                        // later.
                        AppSharedPref.setLauncherIcon(this@MainActivity, targetIconName)
                        setIcon(targetIconName)
                        result.success(true)
                    }
                    else -> result.success(-1)
                }
            } catch (e: Exception) {
                Log.e("AppIcon", "MethodChannel handler error", e)
            }
        }
    }

    private fun setIcon(targetIcon: String) {
        Log.i("AppIcon", "setIcon called with targetIcon=$targetIcon")
        try {
            val packageManager = applicationContext.packageManager
            val packageName = applicationContext.packageName

            packageManager.setComponentEnabledSetting(
                ComponentName(packageName, "$packageName.$targetIcon"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )

            // The target is enabled first, so at least one alias stays enabled while the others
            // are turned off.
            val others = aliases.filter { it != targetIcon }
            others.forEachIndexed { index, alias ->
                // In release builds the last alias is disabled without DONT_KILL_APP
                val lastInRelease = !isDebuggable && index == others.lastIndex
                // A flag of 0 omits DONT_KILL_APP, so the system may stop the app on this last
                // change. For example, with target Default in a release build, only BlackFriday
                // gets flag 0.
                val flag = if (lastInRelease) 0 else PackageManager.DONT_KILL_APP
                Log.i("AppIcon", "Disabling alias=$alias (flag=$flag)")
                packageManager.setComponentEnabledSetting(
                    ComponentName(packageName, "$packageName.$alias"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    flag
                )
            }

            Log.i("AppIcon", "setIcon finished successfully")
        } catch (e: Exception) {
            Log.e("AppIcon", "setIcon error", e)
        }
    }
}
