/*
 * Holds styling settings for the frame drawn around the face, with color defaults taken from
 * Android color resources. Equality and hashing are defined by value over the seven constructor
 * fields.
 */
package com.zenmebex.liveness.sdk.customization

import com.zenmebex.liveness.sdk.R

/**
 * An entity that describes oval styling settings.
 */
data class FaceFrameCustomization @JvmOverloads constructor(
    var geometryType: GeometryType = GeometryType.Oval(),
    var strokeWidth: Int = 5,
    var strokeFaceNotAlignedColor: Color = Color.ColorRes(R.color.oval_stroke_color),
    var strokeFaceAlignedColor: Color = Color.ColorRes(R.color.primary_color),
    var strokeAlpha: Int = 100,
    var verticalPosition: Int = 50,
    var strokePadding: Int = 5
) {

    /**
     * Declared outside the constructor, so equals and hashCode ignore it, and two instances that
     * differ only here compare equal.
     */
    var visualization: FrameVisualization = FrameVisualization()

    /**
     * Folds the same seven fields that equals compares, multiplying by 31 at each step, so equal
     * objects get equal hashes; a new compared field must go into both methods.
     */
    override fun hashCode(): Int {
        var result = geometryType.hashCode()
        result = 31 * result + strokeWidth
        result = 31 * result + strokeFaceNotAlignedColor.hashCode()
        result = 31 * result + strokeFaceAlignedColor.hashCode()
        result = 31 * result + strokeAlpha
        result = 31 * result + verticalPosition
        result = 31 * result + strokePadding
        return result
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is FaceFrameCustomization -> return false
            else -> {
                val o = other as FaceFrameCustomization
                // The first differing field returns false; if none differs, the when falls through
                // to the final true.
                when {
                    geometryType != o.geometryType -> return false
                    strokeWidth != o.strokeWidth -> return false
                    strokeFaceNotAlignedColor != o.strokeFaceNotAlignedColor -> return false
                    strokeFaceAlignedColor != o.strokeFaceAlignedColor -> return false
                    strokeAlpha != o.strokeAlpha -> return false
                    verticalPosition != o.verticalPosition -> return false
                    strokePadding != o.strokePadding -> return false
                }
            }
        }
        return true
    }

}
