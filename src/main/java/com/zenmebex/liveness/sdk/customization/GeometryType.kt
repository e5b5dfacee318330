package com.zenmebex.liveness.sdk.customization

/** The shape of the face frame; [Rectangle] and [Square] take a corner radius. */
sealed class GeometryType {
    class Oval : GeometryType() {
        override fun equals(other: Any?) = other is Oval
        override fun hashCode() = 1
    }

    class Circle : GeometryType() {
        override fun equals(other: Any?) = other is Circle
        override fun hashCode() = 2
    }

    data class Rectangle(val cornerRadius: Int) : GeometryType()
    data class Square(val cornerRadius: Int) : GeometryType()
}
