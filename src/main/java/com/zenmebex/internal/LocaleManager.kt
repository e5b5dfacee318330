package com.zenmebex.internal

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Gives a context whose resources use the chosen locale. */
object LocaleManager {

    @JvmStatic
    fun manageLocale(context: Context, locale: Locale?): Context {
        if (locale == null) return context
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
