package com.zenmebex.internal

import android.content.Context
import java.io.File

/** Keeps encoded journal events, one file per event id, until they are uploaded. */
class LogStorage(context: Context) {
    private val dir = File(context.filesDir, "events")

    fun save(id: String, event: String) {
        dir.mkdirs()
        File(dir, id).writeText(event)
    }
}
