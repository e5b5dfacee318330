package com.zenmebex.liveness.sdk.network

import com.zenmebex.internal.ConnectionType

class ZenmeBexService {

    // Refreshes the A/B flags only for the connection type that needs them.
    fun getUploadCount(connectionType: ConnectionType): suspend () -> Unit = {
        if (connectionType == ConnectionType.SYNC_FLAGS) {
            updateABFlags()
        }
    }
}
