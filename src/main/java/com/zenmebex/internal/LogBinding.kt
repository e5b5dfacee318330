package com.zenmebex.internal

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import com.zenmebex.liveness.sdk.R

/** View binding of the log viewer's layout, activity_log. */
class LogBinding private constructor(
    val root: View,
    val logText: TextView,
    val scrollView: ScrollView,
    val clearButton: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): LogBinding = bind(inflater.inflate(R.layout.activity_log, null, false))

        fun bind(view: View): LogBinding = LogBinding(
            view,
            view.findViewById(R.id.logText),
            view.findViewById(R.id.scrollView),
            view.findViewById(R.id.clearButton),
        )
    }
}
