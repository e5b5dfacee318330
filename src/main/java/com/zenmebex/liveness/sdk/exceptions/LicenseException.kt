package com.zenmebex.liveness.sdk.exceptions

/** A licence that is missing, unreadable or not valid for this app. */
class LicenseException(message: String?) : OzException(message)
