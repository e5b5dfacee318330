package com.zenmebex.internal

/** Offset added to stored event timestamps on upload; the project keeps no clock correction, so it is 0. */
internal object TimeOffset {
    fun current(): Long = 0L
}
