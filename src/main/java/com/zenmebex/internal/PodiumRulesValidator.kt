package com.zenmebex.internal

import com.google.gson.JsonElement

/** Checks the podium rules that the A/B flags carry before they are applied. */
internal object PodiumRulesValidator {
    fun validate(rules: JsonElement) {
        require(rules.isJsonObject || rules.isJsonArray) { "podium rules: $rules" }
    }
}
