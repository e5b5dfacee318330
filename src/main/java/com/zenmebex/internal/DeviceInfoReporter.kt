package com.zenmebex.internal

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Debug
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.view.accessibility.AccessibilityManager
import java.io.File

/** Collects the device telemetry payloads ([DeviceInfo], [DeviceResources], [CpuInfo]) for a session. */
internal object DeviceInfoReporter {
    private var context: Context? = null
    private var container: Any? = null
    private var sessionId: String? = null

    /** The payloads of the last [start], in collection order. */
    @Volatile
    var payloads: List<Any> = emptyList()
        private set

    fun register(context: Context, container: Any?, sessionId: String?) {
        this.context = context.applicationContext
        this.container = container
        this.sessionId = sessionId
    }

    fun start() {
        val context = context ?: return
        payloads = listOf(deviceInfo(context), deviceResources(context), cpuInfo())
    }

    private fun deviceInfo(context: Context): DeviceInfo {
        val accessibility = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        return DeviceInfo(
            name = Build.MODEL,
            version = Build.VERSION.RELEASE,
            build = Build.DISPLAY,
            tags = Build.TAGS.orEmpty(),
            sdkVersion = Build.VERSION.SDK_INT.toString(),
            codename = Build.VERSION.CODENAME,
            host = Build.HOST,
            installSource = runCatching { context.packageManager.getInstallerPackageName(context.packageName) }.getOrNull(),
            isDebugBuild = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0,
            hasDebugger = Debug.isDebuggerConnected(),
            adbEnabled = Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0),
            bundleId = context.packageName,
            internalFolderPath = context.filesDir.path,
            userAgent = System.getProperty("http.agent"),
            enabledAccessibilityServices = accessibility
                ?.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
                .orEmpty().map { it.id },
            installedAccessibilityServices = accessibility?.installedAccessibilityServiceList.orEmpty().map { it.id },
        )
    }

    private fun deviceResources(context: Context): DeviceResources {
        val memory = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.getMemoryInfo(memory)
        return DeviceResources(memory.totalMem, StatFs(Environment.getDataDirectory().path).totalBytes)
    }

    private fun cpuInfo() = CpuInfo(
        Runtime.getRuntime().availableProcessors(),
        Build.SUPPORTED_ABIS.toList(),
        runCatching { File("/proc/cpuinfo").readText() }.getOrNull(),
    )
}
