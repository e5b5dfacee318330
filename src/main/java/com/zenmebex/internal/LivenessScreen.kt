package com.zenmebex.internal

import android.content.Context
import android.view.ViewPropertyAnimator
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.customization.Icon
import com.zenmebex.liveness.sdk.customization.UICustomization
import com.zenmebex.liveness.sdk.screens.Input

/** The capture screen as the presenter sees it. */
interface LivenessScreen {
    var binding: ActivityActionBinding?
    var presenter: LivenessContract.Presenter?
    val customization: UICustomization
    val allowDebugVisualization: Boolean
    var currentIcon: Icon?
    var lowLightWasDetected: Boolean
    var scanAnimator: ViewPropertyAnimator?
    val uiContext: Context
    val localeContext: Context?
    val input: Input

    /** Ends the capture with [resultCode] and what it produced. */
    fun finish(resultCode: Int, errorMessage: String?, media: Array<out OzAbstractMedia>?, data: DataContainer?)

    /** Ends the capture with [resultCode] and nothing else. */
    fun shutDown(resultCode: Int) = finish(resultCode, null, null, null)
}
