package com.zenmebex.internal

/** Plain index/value holder used by the obfuscated loops; holds no data. */
class IndexHolder {
    @JvmField var index: Int = 0
    @JvmField var value: Int = 0
}
typealias Counter = IndexHolder

/** Loop counter holders used by the obfuscated loops (plain fields only). */
class LoopCounter { @JvmField var index: Int = 0 }
typealias Index = LoopCounter
typealias IndexCounter = LoopCounter
typealias BlockCounter = LoopCounter
class RangeCounter {
    @JvmField var index: Int = 0
    @JvmField var length: Int = 0
}
