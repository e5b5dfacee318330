package com.zenmebex.internal

import android.content.Context
import com.zenmebex.liveness.sdk.R
import com.zenmebex.liveness.sdk.core.model.OzAction

/** Turns an action into what the screen shows for it: the instruction and its animation. */
object ActionValidator {

    /** The instruction text ([getPrimary]) and the raw animation id, 0 for none ([getSecondary]). */
    class Result(private val primary: String, private val secondary: Int) {
        fun getPrimary(): String = primary
        fun getSecondary(): Int = secondary
    }

    @JvmStatic
    fun validate(context: Context, action: OzAction): Result = when (action) {
        OzAction.HeadLeft -> Result(context.getString(R.string.action_head_left_go), R.raw.arrow_left)
        OzAction.HeadRight -> Result(context.getString(R.string.action_head_right_go), R.raw.arrow_right)
        OzAction.HeadUp -> Result(context.getString(R.string.action_head_up_go), R.raw.arrow_up)
        OzAction.HeadDown -> Result(context.getString(R.string.action_head_down_go), R.raw.arrow_down)
        OzAction.Smile -> Result(context.getString(R.string.action_smile_go), R.raw.to_smile)
        OzAction.EyeBlink -> Result(context.getString(R.string.action_blink_go), R.raw.close_eye)
        OzAction.Scan -> Result(context.getString(R.string.action_scan_go), 0)
        else -> Result(context.getString(R.string.look_at_screen), 0)
    }
}
