/*
 * Carries a colour setting, and its Builder is a single shared object whose fields keep their
 * values across build calls.
 */
package app.colors

/**
 * A colour setting as the views take it: one hex colour, or several for a gradient.
 */
data class ColorData(val angle: Float = 0f, val type: Int = 0, val colors: List<String>? = null) {

    /**
     * Builds a ColorData from colour values set one field at a time.
     */
    object Builder {
        var angle: Float = 0f
        var type: Int = 0
        var colors: ArrayList<ColorValue> = ArrayList()

        /**
         * Keeps only each ColorValue's hex value and drops alpha; an empty colors list gives an
         * empty list, not null.
         */
        fun build(): ColorData = ColorData(angle, type, colors.map { it.value })
    }
}
