package com.zenmebex.liveness.sdk.screens

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zenmebex.liveness.sdk.core.CaptureRequest
import com.zenmebex.liveness.sdk.core.OzLivenessResultCode
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.core.model.OzAction
import com.zenmebex.liveness.sdk.exceptions.OzException

/**
 * Hosts [LivenessFragment] for a capture started with an Intent, and hands the fragment result back
 * to the caller as the Activity result.
 */
class LivenessActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        supportFragmentManager.setFragmentResultListener(OzLivenessSDK.Extra.REQUEST_CODE, this) { _, bundle ->
            setResult(bundle.getInt(OzLivenessSDK.Extra.EXTRA_RESULT_CODE), Intent().putExtras(bundle))
            finish()
        }
        if (savedInstanceState != null) return
        val fragment: Fragment = try {
            createFragment(intent)
        } catch (e: Exception) {
            val code = (e as? OzException)?.code?.takeIf { it != 0 } ?: OzLivenessResultCode.ERROR
            setResult(code, Intent()
                .putExtra(OzLivenessSDK.Extra.EXTRA_RESULT_CODE, code)
                .putExtra(OzLivenessSDK.Extra.EXTRA_ERROR_MESSAGE, e.message))
            finish()
            return
        }
        supportFragmentManager.beginTransaction().replace(container.id, fragment).commit()
    }

    private fun createFragment(intent: Intent): LivenessFragment {
        @Suppress("DEPRECATION")
        val request = intent.getParcelableExtra<CaptureRequest>(EXTRA_CAPTURE_REQUEST)
        if (request != null) {
            return LivenessFragment.create(request, intent.getStringExtra(EXTRA_SESSION_TOKEN) ?: "")
        }
        @Suppress("DEPRECATION")
        val actions = intent.getParcelableArrayListExtra<OzAction>(EXTRA_ACTIONS)
            ?: throw OzException(OzLivenessResultCode.NO_ACTIONS_ERROR, null)
        return LivenessFragment.create(actions, intent.getStringExtra(EXTRA_SESSION_TOKEN))
    }

    companion object {
        const val EXTRA_ACTIONS = "com.zenmebex.liveness.sdk.screens.ACTIONS"
        const val EXTRA_CAPTURE_REQUEST = "com.zenmebex.liveness.sdk.screens.CAPTURE_REQUEST"
        const val EXTRA_SESSION_TOKEN = "com.zenmebex.liveness.sdk.screens.SESSION_TOKEN"

        /** The Intent of a capture of [actions]. */
        @JvmStatic
        fun intent(context: Context, actions: List<OzAction>): Intent =
            Intent(context, LivenessActivity::class.java).putParcelableArrayListExtra(EXTRA_ACTIONS, ArrayList(actions))

        /** The Intent of a capture of [request] in the session of [sessionToken]. */
        @JvmStatic
        fun intent(context: Context, request: CaptureRequest, sessionToken: String): Intent =
            Intent(context, LivenessActivity::class.java)
                .putExtra(EXTRA_CAPTURE_REQUEST, request)
                .putExtra(EXTRA_SESSION_TOKEN, sessionToken)
    }
}
