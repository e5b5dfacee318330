package com.zenmebex.internal

/** A lossless frame kept for a media, by media name; turned into a [MediaSource] by [LosslessFrameData]. */
class LosslessMedia

/** A frame whose current state [snapshot] hands to the lossless-media call. */
interface ImageFrame {
    fun snapshot(): Any?
}

/** The lossless frames of a capture; mapping them to media sources is a hidden call. */
class LosslessFrameData {
    companion object {
        @JvmStatic
        fun dispatch(seed0: Int, args: Array<Any?>, seed1: Int, selector: Int, seed2: Int, seed3: Int, selectorKey: Int): Any? =
            throw NoSuchMethodException(selector.toString())
    }
}
