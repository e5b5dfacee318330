/*
 * Integer x/y pair that Gson maps to and from the JSON keys "x" and "y".
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

internal data class Point(
    @SerializedName("x") val x: Int,
    @SerializedName("y") val y: Int
)
