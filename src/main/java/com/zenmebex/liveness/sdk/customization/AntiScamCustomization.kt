package com.zenmebex.liveness.sdk.customization

import com.zenmebex.liveness.sdk.R

/** Styling of the anti-scam message shown before the capture. */
data class AntiScamCustomization @JvmOverloads constructor(
    var text: String? = null,
    var textFont: Int? = null,
    var textSize: Int? = null,
    var textColor: Color = Color.ColorRes(R.color.text_color),
    var textAlpha: Int? = null,
    var backgroundColor: Color = Color.ColorRes(R.color.outside_background_color),
    var backgroundOpacity: Int = 56,
    var cornerRadius: Int = 20,
    var flashColor: Color = Color.ColorRes(R.color.flash_color),
)
