package com.zenmebex.internal

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the work for the given context and holder on the IO dispatcher.
internal suspend fun loadInBackground(context: Context, data: DataHolder) {
    withContext(Dispatchers.IO) {
        runBackgroundWork(context, data)
    }
}
