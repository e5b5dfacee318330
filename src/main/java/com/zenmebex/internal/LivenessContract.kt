package com.zenmebex.internal

import android.content.Context
import com.zenmebex.liveness.sdk.screens.Input

/** What the capture screen asks of its presenter, one call per lifecycle step. */
interface LivenessContract {

    interface Presenter {
        fun start(context: Context, input: Input)
        fun resume()
        fun pause()
        fun stop(time: Long)
        fun destroy()
    }
}
