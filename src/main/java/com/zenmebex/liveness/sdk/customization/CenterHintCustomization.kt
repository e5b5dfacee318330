package com.zenmebex.liveness.sdk.customization

import com.zenmebex.liveness.sdk.R

/** Styling of the hint shown in the middle of the capture screen. */
data class CenterHintCustomization @JvmOverloads constructor(
    var textFont: Int? = null,
    var textSize: Int? = null,
    var textColor: Color = Color.ColorRes(R.color.text_color),
    var textAlpha: Int? = null,
    var backgroundColor: Color = Color.ColorRes(R.color.center_hint_background_color),
    var backgroundOpacity: Int = 56,
    var verticalPosition: Int? = null,
    var backgroundCornerRadius: Int = 20,
)
