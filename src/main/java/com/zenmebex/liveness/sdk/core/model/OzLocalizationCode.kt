package com.zenmebex.liveness.sdk.core.model

import java.util.Locale

/** A language of the SDK's strings; the project ships only the default (English) resources. */
enum class OzLocalizationCode(val locale: Locale) {
    EN(Locale("en"))
}
