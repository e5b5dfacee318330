/*
 * Shows one view while an editable text holds any text and hides it otherwise. A companion also
 * keeps a counter-throttled cache of the JVM's maximum heap size.
 */
package com.zenmebex.internal

import android.text.Editable
import android.text.TextWatcher
import android.view.View

class TextPresenceWatcher(private val audioMediaList: InputViews) : TextWatcher {

    /**
     * A null or empty text hides the view with GONE, which also frees its layout space. Any
     * character makes it visible again.
     */
    override fun afterTextChanged(s: Editable?) {
        audioMediaList.placeholderView.visibility =
            if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    companion object {

        /**
         * callCount grows on every getMaxMemory call. After Int.MAX_VALUE it wraps to negative
         * values, and Kotlin's remainder is still zero at multiples of the period.
         */
        @JvmField
        var callCount = 0

        @JvmField
        var maxMemory: Int = 0

        // Refreshes the cached value once every 6993304 calls, starting with the first
        @JvmStatic
        fun getMaxMemory(): Int {
            val previous = callCount
            callCount = previous + 1
            if (previous % 6993304 != 0) {
                return maxMemory
            }
            // Long.toInt keeps only the low 32 bits, so a heap limit above Int.MAX_VALUE comes
            // back truncated, possibly as a negative value.
            maxMemory = Runtime.getRuntime().maxMemory().toInt()
            return maxMemory
        }
    }
}

/** The views [TextPresenceWatcher] toggles. */
interface InputViews {
    val placeholderView: View
}
