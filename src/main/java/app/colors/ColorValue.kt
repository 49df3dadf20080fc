/*
 * A mutable holder; ColorData.Builder reads only value when it builds.
 */
package app.colors

/**
 * One colour of a colour setting: its hex value and its alpha (0 to 1).
 */
class ColorValue {
    var value: String = ""
    var alpha: Float = 1f
}
