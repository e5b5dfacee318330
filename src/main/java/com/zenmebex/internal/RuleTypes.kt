package com.zenmebex.internal

/**
 * Values read from the rules JSON ([ImagePath], [PositiveNegativeLists]). Their JSON words are not in the
 * project, so the enums below hold no constants and their adapters read every word as unknown.
 */
enum class SerializedValue {
    ;

    fun jsonValue(): String = name
}
typealias UnionOperation = SerializedValue
typealias UnionOperationAdapter = SerializedValueAdapter

enum class FrameKind {
    ;

    val label: String get() = name
}

enum class EntryType {
    ;

    val key: String get() = name
}
typealias ListEntry = EntryType
internal typealias ListEntryAdapter = EntryTypeListAdapter

/** The `actions` object of [ImagePath]. */
class RuleActions

/** One element of [ImagePath]'s `rules`. */
class Rule

/** Element of the records list read with [AnalysisRequestTypeToken]. */
class AnalysisRecord

/** Resolves a value under a hidden key; the keyed targets are not part of the project. */
internal object StringResolver {
    @JvmStatic
    fun resolve(key: String, value: String): String? = throw NoSuchMethodException(key)
}
