/*
 * Shows the SDK logger's collected text in a scrolling view and lets the user clear it. onCreate
 * inflates the layout, fills in the text and then posts a scroll to the bottom on the main looper.
 * The clear button empties both the logger and the text on screen.
 */
package com.zenmebex.internal

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.zenmebex.liveness.sdk.core.OzLivenessSDK

internal class LogActivity : AppCompatActivity() {

    public override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = LogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.logText.text = OzLivenessSDK.logger.getLog()
        // The scroll is posted to the main loop rather than run here, so it happens only after
        // onCreate has returned.
        Handler(Looper.getMainLooper()).postDelayed({ scrollToEnd(binding) }, 1)
        binding.clearButton.setOnClickListener { clearLog(binding, it) }
    }

    private fun scrollToEnd(binding: LogBinding) {
        binding.scrollView.scrollTo(0, binding.scrollView.height)
    }

    private fun clearLog(binding: LogBinding, it: View) {
        OzLivenessSDK.logger.clear()
        binding.logText.text = ""
    }

    public override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
}
