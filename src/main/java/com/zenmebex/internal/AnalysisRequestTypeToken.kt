/*
 * Gson type token for List<AnalysisRecord>. Its companion also keeps a shared call counter and a
 * cached process uid, which getUid refreshes after a fixed number of calls.
 */
package com.zenmebex.internal

import android.os.Process
import com.google.gson.reflect.TypeToken

class AnalysisRequestTypeToken internal constructor() : TypeToken<List<AnalysisRecord>>() {
    companion object {
        @JvmField
        var callCount: Int = 0

        @JvmField
        var cachedUid: Int = 0

        // Returns the cached process uid, reading it again on every 8159061st call.
        @JvmStatic
        fun getUid(): Int {
            val count = callCount
            val remainder = count % 8159061
            callCount = count + 1
            // The first call sees count 0 and reads the uid. Calls 2 through 8159061 return the
            // cache, and call 8159062 reads it again.
            if (remainder != 0) {
                return cachedUid
            }
            cachedUid = Process.myUid()
            return cachedUid
        }
    }
}
