package com.calrenor.crypsee

import android.content.Context

/** The app's own settings: the launcher alias chosen last. */
object AppSharedPref {
    private const val PREFS = "app_prefs"
    private const val LAUNCHER_ICON = "launcher_icon"

    fun getLauncherIcon(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LAUNCHER_ICON, null)

    fun setLauncherIcon(context: Context, alias: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(LAUNCHER_ICON, alias).apply()
    }
}
