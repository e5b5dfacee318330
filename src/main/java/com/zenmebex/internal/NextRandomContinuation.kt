package com.zenmebex.internal

import java.util.Random

internal class NextRandomContinuation {

    companion object {
        @JvmField
        var randomCache = 0

        @JvmField
        var randomCounter = 0

        // Draws a new random value only once every 5642138 calls; otherwise returns the cached one.
        @JvmStatic
        fun nextRandom(): Int {
            val count = randomCounter
            randomCounter = count + 1
            if (count % 5642138 != 0) {
                return randomCache
            }
            randomCache = Random().nextInt(272701158)
            return randomCache
        }
    }
}
