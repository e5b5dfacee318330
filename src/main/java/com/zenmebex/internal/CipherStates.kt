package com.zenmebex.internal

/** Thrown by every static decode step: the steps and their tables are hidden. */
internal fun hiddenStep(): Nothing = throw UnsupportedOperationException("hidden step is not part of the project")

/**
 * State of the string-hiding block decoders (plain fields), and the static steps they call.
 * [words] and [position] are also the word state of the container cipher.
 */
class CipherState {
    @JvmField var words: IntArray = IntArray(16)
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var length: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var blockIndex: Int = 0
    @JvmField var state1: Int = 0
    @JvmField var shift: Int = 0
    @JvmField var key: Int = 0
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0
    @JvmField var leftWord: Int = 0
    @JvmField var rightWord: Int = 0
    @JvmField var value: Char = Char(0)
    @JvmField var current: Char = Char(0)
    @JvmField var first: Char = Char(0)
    @JvmField var second: Char = Char(0)
    @JvmField var firstChar: Char = Char(0)
    @JvmField var secondChar: Char = Char(0)
    @JvmField var firstRow: Int = 0
    @JvmField var firstColumn: Int = 0
    @JvmField var firstCol: Int = 0
    @JvmField var secondRow: Int = 0
    @JvmField var secondColumn: Int = 0
    @JvmField var secondCol: Int = 0

    companion object {
        @JvmStatic fun transform(key: Long, data: CharArray?, seed: Int): CharArray = hiddenStep()
        @JvmStatic fun prepare(key: Long, data: CharArray?, seed: Int): CharArray = hiddenStep()
        @JvmStatic fun mix(value: Int): Int = hiddenStep()
        @JvmStatic fun tableRound(value: Int): Int = hiddenStep()
        @JvmStatic fun rotateKeys(keys: IntArray?): Unit = hiddenStep()
        @JvmStatic fun permuteKeys(keys: IntArray?): Unit = hiddenStep()
        @JvmStatic fun expandTable(keys: IntArray?): Unit = hiddenStep()
    }
}

/** Feistel block state (left/right halves) of the block string decoders, and their static steps. */
class BlockCipherState {
    @JvmField var index: Int = 0
    @JvmField var blockIndex: Int = 0
    @JvmField var count: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0
    @JvmField var value: Char = Char(0)
    @JvmField var keyChar: Char = Char(0)
    @JvmField var currentChar: Char = Char(0)

    companion object {
        @JvmStatic fun feistel(value: Int): Int = hiddenStep()
        @JvmStatic fun roundValue(value: Int): Int = hiddenStep()
        @JvmStatic fun tableRound(value: Int): Int = hiddenStep()
        @JvmStatic fun swapKeys(keys: IntArray?): Unit = hiddenStep()
        @JvmStatic fun transformKeys(keys: IntArray?): Unit = hiddenStep()
        @JvmStatic fun expand(key: Long, data: CharArray?, seed: Int): CharArray = hiddenStep()
    }
}
typealias StreamCipherState = BlockCipherState

/** Block decoder state of the Feistel string decoders that walk a block cursor. */
class BlockState {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var length: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var block: Int = 0
    @JvmField var key: Int = 0
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0
    @JvmField var output: Char = Char(0)

    companion object {
        @JvmStatic fun tableRound(value: Int): Int = hiddenStep()
        @JvmStatic fun roundFunction(value: Int): Int = hiddenStep()
        @JvmStatic fun mix(value: Int): Int = hiddenStep()
        @JvmStatic fun scramble(value: Int): Int = hiddenStep()
        @JvmStatic fun swapKeys(keys: IntArray?): Unit = hiddenStep()
        @JvmStatic fun permuteKeys(keys: IntArray?): Unit = hiddenStep()
        @JvmStatic fun permute(keys: IntArray?): Unit = hiddenStep()
        @JvmStatic fun reverseKeys(keys: IntArray?): Unit = hiddenStep()
        @JvmStatic fun prepareKeys(keys: IntArray?): Unit = hiddenStep()
        @JvmStatic fun expandKey(keys: IntArray?): Unit = hiddenStep()
        @JvmStatic fun expand(key: Long, data: CharArray?, seed: Int): CharArray = hiddenStep()
    }
}
typealias BlockDecoderState = BlockState
typealias BlockDecodeState = BlockState
typealias CipherBlock = BlockState
typealias XorDecoderState = BlockState
typealias StreamDecoderState = BlockState
typealias ShuffleDecoderState = BlockState
typealias TableDecoderState = BlockState
typealias LongDecoderState = BlockState

/** Char decoder state (Java callers). */
class CharCipherState {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var shift: Int = 0
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0
    @JvmField var value: Char = Char(0)
    @JvmField var current: Char = Char(0)
    @JvmField var previous: Char = Char(0)
}
typealias StringCipherState = CharCipherState

/** Decoder state whose [previous] holds the code of the last char. */
class DecoderState {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var count: Int = 0
    @JvmField var key: Int = 0
    @JvmField var current: Char = Char(0)
    @JvmField var previous: Int = 0
}

/** Pair (Playfair-like) decoder state over chars. */
class PairCipherState {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var first: Char = Char(0)
    @JvmField var second: Char = Char(0)
    @JvmField var firstRow: Int = 0
    @JvmField var firstColumn: Int = 0
    @JvmField var secondRow: Int = 0
    @JvmField var secondColumn: Int = 0
    @JvmField var row1: Int = 0
    @JvmField var col1: Int = 0
    @JvmField var row2: Int = 0
    @JvmField var col2: Int = 0
}
typealias PairDecodeState = PairCipherState

/** Pair decoder state over char codes. */
class PairState {
    @JvmField var index: Int = 0
    @JvmField var length: Int = 0
    @JvmField var first: Int = 0
    @JvmField var second: Int = 0
    @JvmField var firstRow: Int = 0
    @JvmField var firstColumn: Int = 0
    @JvmField var secondRow: Int = 0
    @JvmField var secondColumn: Int = 0
}
typealias IndexState = PairState

/** Java-visible string decoder: cursor fields and the hidden static steps. */
class StringDecoder {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var previous: Int = 0

    companion object {
        @JvmStatic fun decode(key: Long, data: CharArray?, seed: Int): CharArray = hiddenStep()
        @JvmStatic fun transform(key: Long, data: CharArray?, seed: Int): CharArray = hiddenStep()
    }
}

/** The lookup tables of [TableUtils.tableRound]; the tables are hidden, so they stay empty. */
class TableSet {
    @JvmField val tables: Array<IntArray> = Array(4) { IntArray(0) }

    companion object {
        @JvmField val current = TableSet()
    }
}

/** Feistel block state of the request-key decoder (halves in [getAnalyses]/[setAnalyses]), and its static steps. */
@Suppress("ClassName")
class onSuccess {
    @JvmField var state1: Int = 0
    @JvmField var getAnalyses: Int = 0
    @JvmField var setAnalyses: Int = 0

    companion object {
        @JvmStatic fun getMediaSet(keys: IntArray?): Unit = hiddenStep()
        @JvmStatic fun mixRound(value: Int): Int = hiddenStep()
    }
}
