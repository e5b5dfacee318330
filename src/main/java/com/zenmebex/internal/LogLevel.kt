package com.zenmebex.internal

/** The lowest level of journal event the logger keeps; DEFAULT is INFO. */
enum class LogLevel(private val priority: Int) {
    DEBUG(0),
    INFO(1),
    ERROR(2),
    DEFAULT(1);

    fun allows(level: LogLevel): Boolean = level.priority >= priority

    companion object {
        fun fromName(name: String): LogLevel? = entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
