/*
 * Process-wide mutable settings shared by networking and UI code, plus helpers that turn the
 * store's colour objects into ColorData, Compose brushes and ARGB ints. toComposeData and
 * getComposeTheme both go through toColorValue. buildColor scales a fraction to 0..255: "0.5"
 * gives 127, and an unreadable alpha counts as 1. A value above 1 exceeds 255, which
 * setAlphaComponent rejects with IllegalArgumentException.
 */
package config

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

import app.colors.ColorData
import app.h.k.l.z.android.network.models.defaultData.ColorAppData
import app.h.k.l.z.android.network.models.defaultData.DefaultData

/**
 * Where the app reaches its store server, and the store's default data once the start has
 * loaded it. baseUrl is a setting: the start points it at the store before the first call; the
 * v1/v2 roots come from the default data.
 */
object AppConfig {
    /**
     * Falls back to an empty string when the JVM property store.baseUrl is absent.
     */
    var baseUrl: String = System.getProperty("store.baseUrl") ?: ""
    var apiV1BaseUrl: String = ""
    var apiV2BaseUrl: String = ""
    var apiV2Enabled: Boolean = false
    /**
     * Null until loaded; until then getComposeTheme yields ColorData with null colors.
     */
    var defaultData: DefaultData? = null

    /**
     * The hex colours of a colour object, first one first.
     */
    fun toColorValue(appData: ColorAppData?): ColorData =
        ColorData(colors = appData?.colors?.mapNotNull { it.hex })

    /**
     * A colour object as a Compose brush: one colour solid, several a left-to-right gradient;
     * null without colours.
     */
    fun toComposeData(appData: ColorAppData?): Brush? {
        // Entries with a null hex were already dropped by toColorValue; parseColor throws
        // IllegalArgumentException on a colour string it cannot read.
        val colors = toColorValue(appData).colors?.map { Color(android.graphics.Color.parseColor(it)) }
        return when {
            colors.isNullOrEmpty() -> null
            colors.size == 1 -> SolidColor(colors[0])
            else -> Brush.horizontalGradient(colors)
        }
    }

    /**
     * The theme colours the UI library's compose views draw: the store's button colours.
     */
    fun getComposeTheme(): ColorData = toColorValue(defaultData?.theme?.base_style?.button_color_object?.app_data)

    /**
     * A hex colour with the given alpha, a fraction from "0" (clear) to "1" (opaque).
     */
    fun buildColor(hex: String, alpha: String): Int =
        androidx.core.graphics.ColorUtils.setAlphaComponent(
            android.graphics.Color.parseColor(hex), ((alpha.toFloatOrNull() ?: 1f) * 255).toInt()
        )
}
