package app.ui.callbacks

/**
 * What an AccountActionSheet tells its caller: onConfirmed when a confirm button is pressed
 * (before the sheet closes), onDismissed on every close while the callback is set.
 */
interface DismissCallback {
    fun onDismissed()

    fun onConfirmed()
}
