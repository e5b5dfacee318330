/*
 * File kinds, each carrying a string value equal to its name.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.domain

enum class FileType(val value: String) {
    documentPhoto("documentPhoto"),
    video("video"),
    shotSet("shotSet")
}
