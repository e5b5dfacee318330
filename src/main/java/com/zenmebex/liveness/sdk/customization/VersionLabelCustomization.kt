package com.zenmebex.liveness.sdk.customization

import com.zenmebex.liveness.sdk.R

/** Styling of the SDK version label. */
data class VersionLabelCustomization @JvmOverloads constructor(
    var textFont: Int? = null,
    var textSize: Int = 12,
    var textColor: Color = Color.ColorRes(R.color.version_text_color),
    var textAlpha: Int = 100,
)
