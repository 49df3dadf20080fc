/*
 * Wraps a no-argument lambda so that calling this object runs it.
 */
package app.ui.fragments

class ActionInvoker(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
