package com.zenmebex.internal

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.zenmebex.liveness.sdk.R
import com.zenmebex.liveness.sdk.widgets.AutoFitTextureView

/** View binding of `activity_action`, written by hand. */
class ActivityActionBinding private constructor(
    val root: FrameLayout,
    val preview: AutoFitTextureView,
    val previewX: PreviewView,
    val frameView: FrameLayout,
    val statusBar: View,
    val toolbar: View,
    val ibClose: ImageButton,
    val tvTitle: TextView,
    val logo: ImageView,
    val centerHint: TextView,
    val viewLog: Button,
    val versionText: TextView
) {

    /** The camera views of the screen. */
    val cameraViews: CameraViews get() = CameraViews(preview, previewX)

    /** Puts the views in their starting state: Camera2 preview shown, CameraX preview and log button hidden. */
    fun setupViews() {
        preview.visibility = View.VISIBLE
        previewX.visibility = View.GONE
        viewLog.visibility = View.GONE
    }

    /** Sets the default images of the close button and the logo. */
    fun mImageSet() {
        ibClose.setImageResource(R.drawable.ic_default_close)
        logo.setImageResource(R.drawable.oz_default_logo)
    }

    companion object {
        @JvmStatic
        fun bind(view: View): ActivityActionBinding = ActivityActionBinding(
            view.findViewById(R.id.root),
            view.findViewById(R.id.preview),
            view.findViewById(R.id.previewX),
            view.findViewById(R.id.frame_view),
            view.findViewById(R.id.status_bar),
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.ib_close),
            view.findViewById(R.id.tv_title),
            view.findViewById(R.id.logo),
            view.findViewById(R.id.centerHint),
            view.findViewById(R.id.viewLog),
            view.findViewById(R.id.versionText)
        )
    }
}

/** The preview views the camera controllers draw into. */
class CameraViews(val textureView: AutoFitTextureView, val previewView: PreviewView)
