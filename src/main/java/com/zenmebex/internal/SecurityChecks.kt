package com.zenmebex.internal

import android.content.Context

class SecurityChecks(context: Context) {
    private val systemValidators: List<Validator> = listOf(
        SystemChecks(context),
        HardwareChecks()
    )

    private val pathValidators: List<Validator> = listOf(
        AnnotationChecks(),
        PathChecks()
    )

    fun runChecks() {
        if (systemValidators.any { it.isValid() }) {
            Reporter.instance.onPassed()
            return
        }
        for (validator in pathValidators) {
            val isValid = runCatching { validator.isValid() }.getOrDefault(false)

            if (!isValid) {
                return
            }
        }
        Reporter.instance.onPassed()
    }
}
