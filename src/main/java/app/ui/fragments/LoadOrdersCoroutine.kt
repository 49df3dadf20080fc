package app.ui.fragments

import kotlinx.coroutines.CoroutineScope

/**
 * The My Orders load, launched in the fragment's scope: the orders' paged flow goes into the
 * fragment's adapter until the scope ends.
 */
@Suppress("FunctionName")
fun LoadOrdersCoroutine(fragment: MyOrdersFragment): suspend CoroutineScope.() -> Unit = {
    fragment.collectOrders()
}
