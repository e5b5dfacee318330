package com.zenmebex.internal

/** The validators of [SecurityChecks] are the existing [Validatable] interface. */
typealias Validator = Validatable

/** A single device probe, e.g. [CommandOutputCheck]. */
interface Check {
    fun check(): Boolean
}

/** Passes when any of its device probes reports a hit. */
class HardwareChecks : Validator {
    private val checks: List<Check> = listOf(CommandOutputCheck())

    override fun isValid(): Boolean = checks.any { it.check() }
}

/** Its check and the values it compares are hidden. */
class AnnotationChecks : Validator {
    override fun isValid(): Boolean = hiddenStep()
}

/** Its check and the paths it looks at are hidden. */
class PathChecks : Validator {
    override fun isValid(): Boolean = hiddenStep()
}

/** Receives the result of [SecurityChecks.runChecks]. */
class Reporter {
    @Volatile
    var passed = false
        private set

    fun onPassed() {
        passed = true
    }

    companion object {
        @JvmStatic
        val instance = Reporter()
    }
}
