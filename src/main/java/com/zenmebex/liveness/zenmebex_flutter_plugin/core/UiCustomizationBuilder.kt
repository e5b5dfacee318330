/*
 * Converts a loosely typed map sent from Flutter into the liveness SDK's UICustomization, and also
 * adjusts the SDK's global customization to match the system light or dark theme. buildFromMap
 * reads each section as a nested map and casts every entry with as?, so a value of the wrong type
 * counts as absent. Missing values are filled from a freshly built default UICustomization or from
 * fixed numbers. Font family and style pairs go through resolveFontResId, and the toolbar
 * close-icon alias goes through aliasAliasToName and then resolveCloseIconDrawable.
 * applyDefaultBySystemTheme writes to OzLivenessSDK.config.customization, while buildFromMap only
 * returns a new object and writes nothing.
 */
package com.zenmebex.liveness.zenmebex_flutter_plugin.core

import android.content.Context
import android.content.res.Configuration
import com.zenmebex.liveness.zenmebex_flutter_plugin.R
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.customization.AntiScamCustomization
import com.zenmebex.liveness.sdk.customization.BackgroundCustomization
import com.zenmebex.liveness.sdk.customization.CenterHintCustomization
import com.zenmebex.liveness.sdk.customization.Color
import com.zenmebex.liveness.sdk.customization.FaceFrameCustomization
import com.zenmebex.liveness.sdk.customization.GeometryType
import com.zenmebex.liveness.sdk.customization.HintAnimation
import com.zenmebex.liveness.sdk.customization.ToolbarCustomization
import com.zenmebex.liveness.sdk.customization.UICustomization
import com.zenmebex.liveness.sdk.customization.VersionLabelCustomization

/**
 * Holds no state: every member works only on its arguments, and applyDefaultBySystemTheme also
 * works on the SDK's shared config.
 */
object UiCustomizationBuilder {
    /**
     * Переводит строковые имена шрифтов/стилей в R.font.* константы.
     * Поддерживает только семейства: Roboto, PT Sans, PT Serif, Roboto Mono.
     * Стили: Regular / Bold / Italic / Bold italic.
     * Для неизвестных значений возвращает Roboto Regular по умолчанию.
     */
    private fun resolveFontResId(family: String?, style: String?): Int? {
        // The return type is nullable, but every branch yields a resource id, so callers never
        // receive null from here.
        val fam = family
        val st = style
        // Matching is on the exact Pair of both strings, so case and spacing must match exactly.
        // For example, "roboto" to "Bold" falls to else, and so does a null family or a null
        // style.
        return when (fam to st) {
            // Roboto
            "Roboto" to "Regular" -> R.font.roboto_regular
            "Roboto" to "Bold" -> R.font.roboto_medium
            "Roboto" to "Italic" -> R.font.roboto_italic
            "Roboto" to "Bold italic" -> R.font.roboto_bold_italic
            // Roboto Mono
            "Roboto Mono" to "Regular" -> R.font.roboto_mono_regular
            "Roboto Mono" to "Bold" -> R.font.roboto_mono_bold
            "Roboto Mono" to "Italic" -> R.font.roboto_mono_italic
            "Roboto Mono" to "Bold italic" -> R.font.roboto_mono_bold_italic
            // PT Sans
            "PT Sans" to "Regular" -> R.font.pt_sans_regular
            "PT Sans" to "Bold" -> R.font.pt_sans_bold
            "PT Sans" to "Italic" -> R.font.pt_sans_italic
            "PT Sans" to "Bold italic" -> R.font.pt_sans_bold_italic
            // PT Serif
            "PT Serif" to "Regular" -> R.font.pt_serif_regular
            "PT Serif" to "Bold" -> R.font.pt_serif_bold
            "PT Serif" to "Italic" -> R.font.pt_serif_italic
            "PT Serif" to "Bold italic" -> R.font.pt_serif_bold_italic
            else -> R.font.roboto_regular
        }
    }
    /**
     * Применяет дефолтную кастомизацию в зависимости от системной темы.
     */
    fun applyDefaultBySystemTheme(context: Context) {
        // Masking with UI_MODE_NIGHT_MASK isolates the night bits of uiMode. An undefined night
        // mode takes the else branch and gets white, the same as day mode.
        val backgroundColor =
            when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                // ARGB hex strings, later wrapped in Color.ColorHex: opaque black for night and
                // opaque white for day.
                Configuration.UI_MODE_NIGHT_YES -> "#FF000000"
                Configuration.UI_MODE_NIGHT_NO -> "#FFFFFFFF"
                else -> "#FFFFFFFF"
            }
        // The current value is read first so that the other sections carry over, because the
        // assignment below replaces the whole customization object.
        val current = OzLivenessSDK.config.customization
        // Only the background changes with the theme. backgroundAlpha 0, showMoreButton false and
        // moreButtonAlpha 0 are fixed, and any background set by an earlier call is overwritten.
        OzLivenessSDK.config.customization = UICustomization(
            toolbarCustomization = current.toolbarCustomization,
            centerHintCustomization = current.centerHintCustomization,
            hintAnimation = current.hintAnimation,
            faceFrameCustomization = current.faceFrameCustomization,
            versionLabelCustomization = current.versionLabelCustomization,
            backgroundCustomization = BackgroundCustomization(
                backgroundColor = Color.ColorHex(backgroundColor),
                backgroundAlpha = 0
            ),
            showMoreButton = false,
            moreButtonAlpha = 0,
            antiScamCustomization = current.antiScamCustomization
        )
    }

    /**
     * Строит UICustomization по словарю, присланному с Flutter.
     *
     * Предполагается формат словаря типа:
     * {
     *   "toolbarCustomization": {...},            // alias-имена иконок/шрифтов
     *   "centerHintCustomization": {...},         // alias-имена шрифтов
     *   "hintAnimation": {...},
     *   "faceFrameCustomization": {...},
     *   "versionLabelCustomization": {...},
     *   "backgroundCustomization": {...},
     *   "antiScamCustomization": {...}            // опционально, шрифт
     * }
     */
    fun buildFromMap(data: Map<String, Any?>): UICustomization {
        // Built only as a source of fallback values. It is never returned and never written to the
        // SDK config.
        val config = UICustomization()

        // Toolbar
        val toolbarCustomization = (data["toolbarCustomization"] as? Map<*, *>)?.let { map ->
            val closeIconAlias = map["closeButtonIcon"] as? String
            // A missing, null or non-string alias resolves to the close icon.
            val resolvedCloseIcon = resolveCloseIconDrawable(closeIconAlias)

            // A non-string value, such as an Int colour, is treated as absent and the default
            // toolbar colour is used.
            val closeButtonColor = (map["closeButtonColor"] as? String)?.let {
                Color.ColorHex(it)
            } ?: config.toolbarCustomization.closeButtonColor

            // Used only when the toolbar section is a map; otherwise the default toolbar is taken
            // whole. Inside the section, a missing titleText, titleSize or titleAlpha passes null,
            // isTitleCentered defaults to true and backgroundAlpha defaults to 0.
            ToolbarCustomization(
                closeButtonIcon = resolvedCloseIcon,
                closeButtonColor = closeButtonColor,
                titleText = map["titleText"] as? String,
                titleFont = resolveFontResId(
                    family = map["titleFont"] as? String,
                    style = map["titleFontStyle"] as? String,
                ),
                titleSize = (map["titleSize"] as? Int),
                titleColor = (map["titleColor"] as? String)?.let { Color.ColorHex(it) }
                    ?: config.toolbarCustomization.titleColor,
                titleAlpha = map["titleAlpha"] as? Int,
                isTitleCentered = map["isTitleCentered"] as? Boolean ?: true,
                backgroundColor = (map["backgroundColor"] as? String)?.let { Color.ColorHex(it) }
                    ?: config.toolbarCustomization.backgroundColor,
                backgroundAlpha = (map["backgroundAlpha"] as? Int) ?: 0
            )
        } ?: config.toolbarCustomization

        // AntiScam
        val antiScamCustomization = (data["antiScamCustomization"] as? Map<*, *>)?.let { map ->
            AntiScamCustomization(
                text = map["textMessage"] as? String,
                textFont = resolveFontResId(
                    family = map["textFont"] as? String,
                    style = map["textStyle"] as? String,
                ),
                textSize = (map["textSize"] as? Int),
                textColor = (map["textColor"] as? String)?.let { Color.ColorHex(it) }
                    ?: config.antiScamCustomization?.textColor ?: Color.ColorRes(R.color.body_text_color),
                textAlpha = (map["textAlpha"] as? Int),
                backgroundColor = (map["backgroundColor"] as? String)?.let { Color.ColorHex(it) }
                    ?: config.antiScamCustomization?.backgroundColor ?: Color.ColorRes(R.color.black),
                backgroundOpacity = (map["backgroundOpacity"] as? Int) ?: 56,
                cornerRadius = (map["cornerRadius"] as? Int) ?: 20,
                flashColor = (map["flashColor"] as? String)?.let { Color.ColorHex(it) }
                    ?: config.antiScamCustomization?.flashColor ?: Color.ColorRes(R.color.black)

            )
        }

        // Central Hint
        val centralHintCustomization = CenterHintCustomization().apply {
            (data["centerHintCustomization"] as? Map<*, *>).let { map ->
                textFont = resolveFontResId(
                    family = map?.get("textFont") as? String,
                    style = map?.get("textFontStyle") as? String,
                )
                // The section is read with a plain let, not ?.let, so these assignments run even
                // when the section is missing. Each map?.get then yields null and the fallbacks
                // apply. A number that arrives as Long or Double fails the as? Int cast and
                // becomes null.
                textSize = map?.get("textSize") as? Int
                // The text colour falls back to the default centre-hint colour, while textSize and
                // textAlpha have no fallback and may be null.
                textColor = (map?.get("textColor") as? String)?.let { Color.ColorHex(it) }
                    ?: config.centerHintCustomization.textColor
                textAlpha = map?.get("textAlpha") as? Int
                // "centerBackground" falls back to "badgeBackground", then to true
                val centerBackground = (map?.get("centerBackground") as? Boolean)
                    ?: (map?.get("badgeBackground") as? Boolean)
                    ?: true
                // When centerBackground is false, the map's backgroundColor is ignored. For
                // example, {"centerBackground": false, "badgeBackground": true, "backgroundColor":
                // "#FFFF0000"} gives the default colour, because the first key wins over
                // badgeBackground.
                val effectiveBackgroundColor =
                    if (centerBackground) (map?.get("backgroundColor") as? String)?.let { Color.ColorHex(it) }
                        ?: config.centerHintCustomization.backgroundColor
                    else config.centerHintCustomization.backgroundColor
                backgroundColor = effectiveBackgroundColor
                // A disabled background is hidden by forcing opacity to 0. With the background
                // enabled and no backgroundAlpha given, the default opacity is kept.
                backgroundOpacity = if (centerBackground)
                    (map?.get("backgroundAlpha") as? Int) ?: config.centerHintCustomization.backgroundOpacity
                    else 0
                // The vertical position has no fallback and stays null when absent.
                verticalPosition = map?.get("verticalPosition") as? Int
                // The corner radius is read from the key "cornerRadius", not from a
                // background-prefixed key.
                backgroundCornerRadius = (map?.get("cornerRadius") as? Int) ?: config.centerHintCustomization.backgroundCornerRadius

            }
        }

        // Hint Animation
        val hintAnimation = (data["hintAnimation"] as? Map<*, *>).let { map ->
            HintAnimation(
                hintGradientColor = (map?.get("hintGradientColor") as? String)?.let { Color.ColorHex(it) }
                    ?: config.hintAnimation.hintGradientColor,
                hintGradientOpacity = (map?.get("hintGradientOpacity") as? Int),
                animationIconSize = map?.get("animationIconSize") as? Int ?: config.hintAnimation.animationIconSize,
                hideAnimation = map?.get("hideAnimation") as? Boolean ?: false
            )
        }

        // As with the centre hint, a plain let runs even without a section, which produces default
        // strokes and an Oval frame.
        val faceFrameCustomization = (data["faceFrameCustomization"] as? Map<*, *>).let { map ->
            val listTypeGeometry = (map?.get("geometryType") as? String)?.lowercase()
            // The radius is used only by rectangle and square, and defaults to 0 there. Circle and
            // oval ignore it.
            val intRadius = map?.get("geometryTypeRadius") as? Int
            // Lowercasing makes "Rectangle" and "RECTANGLE" both match. For example, "Rectangle"
            // with geometryTypeRadius 12 gives Rectangle(12), and an unknown or missing type gives
            // Oval().
            val resolvedGeometryType = when (listTypeGeometry) {
                "rectangle" -> {
                    GeometryType.Rectangle(intRadius ?: 0)
                }
                "square" -> {
                    GeometryType.Square(intRadius ?: 0)
                }
                "circle" -> {
                    GeometryType.Circle()
                }
                else -> GeometryType.Oval()
            }
            // Each stroke field falls back to the default face frame's value when missing or of
            // the wrong type.
            FaceFrameCustomization(
                strokeWidth = map?.get("strokeWidth") as? Int ?: config.faceFrameCustomization.strokeWidth,
                strokeFaceNotAlignedColor =
                    (map?.get("strokeFaceNotAlignedColor") as? String)?.let { Color.ColorHex(it) }
                        ?: config.faceFrameCustomization.strokeFaceNotAlignedColor,
                strokeFaceAlignedColor =
                    (map?.get("strokeFaceAlignedColor") as? String)?.let { Color.ColorHex(it) }
                        ?: config.faceFrameCustomization.strokeFaceAlignedColor,
                strokeAlpha = map?.get("strokeAlpha") as? Int ?: config.faceFrameCustomization.strokeAlpha,
                strokePadding = map?.get("strokePadding") as? Int ?: config.faceFrameCustomization.strokePadding,
                geometryType = resolvedGeometryType
            )
        }

        // Version Label
        val versionLabelCustomization = (data["versionLabelCustomization"] as? Map<*, *>).let { map ->
            VersionLabelCustomization(
                textFont = resolveFontResId(
                    family = map?.get("textFont") as? String,
                    style = map?.get("textFontStyle") as? String,
                ),
                textSize = map?.get("textSize") as? Int ?: config.versionLabelCustomization.textSize,
                textColor = (map?.get("textColor") as? String)?.let { Color.ColorHex(it) }
                    ?: config.versionLabelCustomization.textColor,
                textAlpha = map?.get("textAlpha") as? Int ?: config.versionLabelCustomization.textAlpha,
            )
        }

        // Background camera view
        val backgroundCustomization = (data["backgroundCustomization"] as? Map<*, *>).let { map ->
            BackgroundCustomization(
                backgroundColor = (map?.get("backgroundColor") as? String)?.let { Color.ColorHex(it) }
                    ?: config.backgroundCustomization.backgroundColor,
                backgroundAlpha = map?.get("backgroundAlpha") as? Int ?: 56,
            )
        }

        // antiScamCustomization is null when its section is missing or not a map, unlike the other
        // sections, which fall back to defaults. The background section defaults backgroundAlpha
        // to 56, whereas applyDefaultBySystemTheme uses 0. The more button is hidden here as well.
        return UICustomization(
            toolbarCustomization = toolbarCustomization,
            centerHintCustomization = centralHintCustomization,
            hintAnimation = hintAnimation,
            faceFrameCustomization = faceFrameCustomization,
            versionLabelCustomization = versionLabelCustomization,
            backgroundCustomization = backgroundCustomization,
            showMoreButton = false,
            moreButtonAlpha = 0,
            antiScamCustomization = antiScamCustomization
        )
    }

    /**
     * Преобразует alias(например "Close", "Arrow") в drawable resource id.
     */
    private fun resolveCloseIconDrawable(alias: String?): Int {
        // For example, "Arrow" becomes "ic_back_arrow", which gives the back-arrow drawable.
        // "Close", "", null and unknown aliases such as "Back" all end at the close drawable.
        // Passing "ic_back_arrow" directly also works, because unknown aliases pass through
        // unchanged.
        val key = aliasAliasToName(alias)
        return when (key) {
            "ic_close" -> R.drawable.ic_close
            "ic_back_arrow" -> R.drawable.ic_back_arrow
            else -> R.drawable.ic_close
        }
    }

    /**
     * Маппинг alias → строковое имя ресурса.
     */
    private fun aliasAliasToName(alias: String?): String {
        // A null alias returns early, before the when, so the when only ever sees a non-null
        // string.
        if (alias == null) return "ic_close"
        // Matching is case-sensitive, so "close" is not treated as "Close". It is passed through
        // and then falls to the close drawable in resolveCloseIconDrawable.
        return when (alias) {
            "Close", "" -> "ic_close"
            "Arrow" -> "ic_back_arrow"
            else -> alias
        }
    }
}
