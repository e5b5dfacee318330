package com.zenmebex.liveness.sdk.exceptions

/** A new session token could not be obtained. */
class TokenRefreshException : OzException(null as String?)
