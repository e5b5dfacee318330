package com.zenmebex.internal

// Noise-int sources of the keyed dispatch call sites, under the names the call sites use.
// Each draws from DispatchNoise.Values; the values carry no meaning.

object DispatchKeys {
    @JvmStatic fun next(): Int = DispatchNoise.Values.next()
}
typealias FlagDispatchKeys = DispatchKeys
typealias AppIdDispatchKeys = DispatchKeys
typealias ApiDispatchKeys = DispatchKeys
typealias FormatKeys = DispatchKeys
typealias IntSource = DispatchKeys

object CallKeys {
    @JvmStatic fun next(): Int = DispatchNoise.Values.next()
    object Source { @JvmStatic fun next(): Int = DispatchNoise.Values.next() }
}

object DispatchSeed {
    @JvmStatic fun value(): Int = DispatchNoise.Values.next()
}

object DispatchSeeds {
    object Group { object Entry { @JvmStatic fun next(): Int = DispatchNoise.Values.next() } }
}

object LogSeeds {
    object Source { @JvmStatic fun next(): Int = DispatchNoise.Values.next() }
}

object EntropyPool {
    object Source { @JvmStatic fun next(): Int = DispatchNoise.Values.next() }
}

object InternalState {
    object Counter { @JvmStatic fun next(): Int = DispatchNoise.Values.next() }
}

object LogKeys {
    @JvmStatic fun getPid(): Int = DispatchNoise.Values.next()
}

object InternalInitKeys {
    @JvmStatic fun nextKey(): Int = DispatchNoise.Values.next()
}

object OzLivenessSDKExtra {
    @JvmStatic fun dispatchKey(): Int = DispatchNoise.Values.next()
    @JvmStatic fun nextEntropy(): Int = DispatchNoise.Values.next()
}

object BestShotData {
    @JvmStatic fun nextValue(): Int = DispatchNoise.Values.next()
}
