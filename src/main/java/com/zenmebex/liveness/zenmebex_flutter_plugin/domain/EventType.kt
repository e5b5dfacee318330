/*
 * Event kinds, each rendered as a string equal to its name.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.domain

enum class EventType {
    upload, analysis;

    fun string() = when (this) {
        upload -> "upload"
        analysis -> "analysis"
    }
}
