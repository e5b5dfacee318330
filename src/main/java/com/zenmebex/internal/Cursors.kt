package com.zenmebex.internal

/** Cursor of the char/byte decoders (plain fields), and the static key-stream steps they call. */
class CharCursor {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var length: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var shiftedIndex: Int = 0
    @JvmField var count: Int = 0
    @JvmField var key: Int = 0
    @JvmField var seed: Int = 0
    @JvmField var carry: Char = Char(0)
    @JvmField var keyChar: Char = Char(0)

    companion object {
        @JvmStatic fun prepare(key: Long, data: CharArray?, seed: Int): CharArray = hiddenStep()
        @JvmStatic fun expand(key: Long, data: CharArray?, seed: Int): CharArray = hiddenStep()
        @JvmStatic fun expandKey(key: Long, data: CharArray?, seed: Int): CharArray = hiddenStep()
    }
}
typealias KeyedCipherState = CharCursor
typealias TableCipherState = CharCursor
typealias ReverseCipherState = CharCursor
typealias MixCipherState = CharCursor
typealias KeyStreamState = CharCursor
typealias KeyStream = CharCursor
typealias CipherCursor = CharCursor
typealias StreamCursor = CharCursor
typealias CharDecodeState = CharCursor
typealias LongDecodeState = CharCursor
typealias IndexCursor = CharCursor
typealias ArrayCursor = CharCursor
typealias DecoderCursor = CharCursor
typealias BlockCursor = CharCursor
typealias DecryptCursor = CharCursor
typealias CharState = CharCursor
typealias CharPairCursor = CharCursor
typealias PairCursor = CharCursor
typealias BlockCipherCursor = CharCursor

/** State of the char-table decoders: cursor fields, the current/previous chars and the pair table cells. */
class DecodeState {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var length: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var key: Int = 0
    @JvmField var shift: Int = 0
    @JvmField var rotation: Int = 0
    @JvmField var type: Int = 0
    @JvmField var base: Int = 0
    @JvmField var counterA: Int = 0
    @JvmField var counterB: Int = 0
    @JvmField var current: Char = Char(0)
    @JvmField var previous: Char = Char(0)
    @JvmField var padChar: Char = Char(0)
    @JvmField var charB: Char = Char(0)
    @JvmField var first: Char = Char(0)
    @JvmField var second: Char = Char(0)
    @JvmField var firstRow: Int = 0
    @JvmField var firstColumn: Int = 0
    @JvmField var secondRow: Int = 0
    @JvmField var secondColumn: Int = 0
    @JvmField var rowA: Int = 0
    @JvmField var colA: Int = 0
    @JvmField var rowB: Int = 0
    @JvmField var colB: Int = 0

    companion object {
        @JvmStatic fun expand(key: Long, data: CharArray?, seed: Int): CharArray = hiddenStep()
    }
}
typealias DecodeCursor = DecodeState
typealias StreamDecodeState = DecodeState
typealias ShiftDecodeState = DecodeState
typealias StreamState = DecodeState
