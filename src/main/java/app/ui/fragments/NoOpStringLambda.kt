/*
 * Function object for String callbacks that ignores its argument entirely.
 */
package app.ui.fragments

object NoOpStringLambda : (String) -> Unit {
    override fun invoke(value: String) {
    }
}
