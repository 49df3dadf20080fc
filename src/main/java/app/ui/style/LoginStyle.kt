/*
 * Two enums, for the form's placement and the social icon shape, which LoginFormConfig uses as
 * defaults.
 */
package app.ui.style

/**
 * Layout choices of the sign-in form: where the form sits and the shape of its social icons.
 */
object LoginStyle {
    enum class Gravity { CENTER, TOP, BOTTOM }

    enum class IconShape { CIRCLE, SQUARE, OVAL, RECTANGLE }
}
