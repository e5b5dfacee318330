package com.zenmebex.liveness.sdk.exceptions

/** An SDK error reported to a StatusListener; [code] is one of the SDK's error codes, 0 where none is given. */
open class OzException(val code: Int, message: String?, cause: Throwable? = null) : Exception(message, cause) {
    constructor(message: String?) : this(0, message)
    constructor(message: String?, cause: Throwable?) : this(0, message, cause)
}
