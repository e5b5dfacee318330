package com.zenmebex.internal

/** A rule's comparison between two numbers; read from JSON by [ComparisonOperatorAdapter]. */
enum class ComparisonOperator(private val compare: (Number, Number) -> Boolean) {
    EQUAL(EqualOp),
    NOT_EQUAL(NotEqualOp),
    GREATER_THAN(GreaterThanOp),
    GREATER_OR_EQUAL(GreaterOrEqualOp),
    LESS_THAN(LessThanOp),
    LESS_OR_EQUAL(LessOrEqualOp);

    /** The JSON form: the constant's name, as Gson writes enums by default. */
    fun serializedName(): String = name

    fun test(lhs: Number, rhs: Number): Boolean = compare(lhs, rhs)
}
