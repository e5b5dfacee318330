package com.zenmebex.liveness.sdk.exceptions

/** The server no longer accepts the session token and it cannot be refreshed. */
class SessionExpiredException : OzException(null as String?)
