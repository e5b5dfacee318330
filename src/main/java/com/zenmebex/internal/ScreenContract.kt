/*
 * Declares the contract between a capture screen's presenter and its view. The presenter receives
 * a context and Input through attach and is driven through start, stop and restart. It handles
 * captures given as CaptureSource values. The view is a LifecycleOwner and shows hints, progress
 * and scale. It ends the screen with shutDown, passing a result code and, optionally, media, a
 * DataContainer and a message.
 */
package com.zenmebex.internal

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.customization.Icon
import com.zenmebex.liveness.sdk.screens.Input

internal interface ScreenContract {

    interface Presenter {
        fun release()
        fun attach(context: Context, input: Input)

        fun isActive(): Boolean
        fun setClassification(isClassification: Boolean)
        fun onTick(package_name: Long)
        fun processCapture(uri: CaptureSource, context: Context)
        fun start()
        fun stop()
        fun restart()
    }

    interface View : LifecycleOwner {
        fun getUiContext(): Context

        fun updateHint(resId: Int, icon: Icon? = null)

        /**
         * Only resultCode is required; the three other arguments default to null.
         */
        fun shutDown(
            resultCode: Int,
            image: List<OzAbstractMedia>? = null,
            module: DataContainer? = null,
            message: String? = null,
        )

        fun setScale(resId: Float)
        fun setProgress(progress: Float)

        fun showProgress()
        fun setControlsEnabled(b: Boolean)

        fun hideProgress()

        fun hideHint()
    }
}

/**
 * CaptureSource is only another name for Uri, so any Uri can be passed to processCapture.
 */
internal typealias CaptureSource = Uri
