/*
 * Holds optional min, max and step values that Gson reads from JSON keys of the same names.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

internal data class ABFlags(
    @SerializedName("min") private val min: Int? = null,
    @SerializedName("max") private val max: Int? = null,
    @SerializedName("step") private val step: Float? = null,
)
