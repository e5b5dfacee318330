package com.zenmebex.liveness.sdk.customization

import com.zenmebex.liveness.sdk.R

/** Color and alpha of the area around the face frame. */
data class BackgroundCustomization @JvmOverloads constructor(
    var backgroundColor: Color = Color.ColorRes(R.color.outside_background_color),
    var backgroundAlpha: Int = 56,
)
