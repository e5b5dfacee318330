/*
 * Holds mutable hint-animation settings with defaults: gradient color and opacity, icon size, and
 * a hide flag.
 */
package com.zenmebex.liveness.sdk.customization

import com.zenmebex.liveness.sdk.R

/**
 * JvmOverloads lets Java callers leave out trailing arguments, which then take these defaults.
 */
public data class HintAnimation @JvmOverloads constructor(
    public var hintGradientColor: Color = Color.ColorRes(R.color.primary_color),
    public var hintGradientOpacity: Int? = 100,
    public var animationIconSize: Int = 80,
    public var hideAnimation: Boolean = false,
)
