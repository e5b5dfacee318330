package com.zenmebex.liveness.sdk.customization

/** A color given either as a color resource or as a "#AARRGGBB"/"#RRGGBB" string. */
sealed class Color {
    data class ColorRes(val resId: Int) : Color()
    data class ColorHex(val hex: String) : Color()
}
