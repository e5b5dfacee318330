/*
 * When called, passes the controller as the only argument to CameraController.dispatch, along with
 * four values from OzLivenessSDKExtra.nextEntropy() and two fixed ints. It then casts the result
 * to AnalysisFrame and calls processByteArray on it. The companion keeps a call counter and a
 * cached label that sample() refreshes.
 */
package com.zenmebex.internal

internal class SystemEntropy(
    private val controller: CameraController
) : () -> Unit {

    override fun invoke() {
        val args = arrayOf<Any?>(controller)
        val first = OzLivenessSDKExtra.nextEntropy()
        val second = OzLivenessSDKExtra.nextEntropy()
        val third = OzLivenessSDKExtra.nextEntropy()

        (CameraController.dispatch(
            OzLivenessSDKExtra.nextEntropy(),
            args,
            third,
            first,
            second,
            1008750622,
            -1008750618
        ) as AnalysisFrame).processByteArray()
    }

    companion object {
        @JvmField
        var label: Int = 0

        @JvmField
        var counter: Int = 0

        // Refreshes the cached max-memory value once every 7677037 calls.
        @JvmStatic
        fun sample(): Int {
            val current = counter
            val remainder = current % 7677037
            // Because counter starts at 0, the first call refreshes label. The next refresh comes
            // on call 7677038.
            counter = current + 1
            if (remainder != 0) {
                return label
            }
            // toInt keeps only the low 32 bits of the Long from maxMemory(). When there is no
            // limit, maxMemory() returns Long.MAX_VALUE, which becomes -1.
            label = Runtime.getRuntime().maxMemory().toInt()
            return label
        }
    }
}
