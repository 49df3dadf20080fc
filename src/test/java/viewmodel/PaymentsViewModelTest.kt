/*
 * Creates orders and lists payment gateways through PaymentsViewModel. order() builds a one-line
 * order body, runs CreateOrderCoroutine with the "cod" method inside runBlocking, and returns
 * whatever createOrderResult then holds. Each test casts that value to success or failure.
 */
package viewmodel

import app.api.Result
import app.data.PaymentsRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PaymentsViewModelTest {
    private val store = Store()
    private val viewModel = store.viewModel<PaymentsViewModel>(PaymentsRepository(store.api))

    @After
    fun stop() = store.server.stop()

    private fun order(productId: Int, quantity: Int) = runBlocking {
        val line = hashMapOf<String, Any>("product_id" to productId, "quantity" to quantity)
        CreateOrderCoroutine(viewModel, store.endpoints.api_ams_wc_get_orders?.apiUrl!!, hashMapOf("line_items" to listOf(line)), "cod").run()
        viewModel.createOrderResult.value
    }

    @Test
    fun createsAnOrderFromACartLineAndTheStoreTotalsIt() {
        // Two of product 102 at the 39.00 sale price give 2 × 39.00 = 78.00.
        val created = (order(102, 2) as Result.Success).value

        // The hoodie is on sale at 39.00; its payment page shows the total the store computed.
        val page = URL(created.payment_url).readText()
        assertTrue(page, page.contains("Total: 78.00"))
        // requests() and bodies() are read at the same index, so this is the body of the first
        // POST to the orders path.
        val posted = store.server.bodies()[store.server.requests().indexOfFirst { it.startsWith("POST /api/wc/orders") }]
        // The payment method is passed apart from the body map, yet it must appear in the posted
        // JSON.
        assertTrue(posted, posted.contains("\"payment_method\":\"cod\""))
    }

    @Test
    fun anOutOfStockLineIsRefusedWithTheStoresMessage() {
        // A line whose product is out of stock fails the whole order.
        val failure = order(104, 1) as Result.Failure

        assertEquals(400, failure.errorCode)
        assertEquals("Leather Wallet is out of stock.", failure.errorBody?.message)
    }

    @Test
    fun gatewaysLimitedToOtherShippingComeBackDisabled() {
        val url = store.endpoints.api_ams_wc_get_payment_gateways?.apiUrl
        // The shipping method goes in the query string. Only bacs is expected to stay enabled for
        // this method.
        runBlocking { PaymentMethodsCoroutine(viewModel, "$url?shipping_method=free_shipping:2").run() }

        val methods = (viewModel.paymentMethods.value as Result.Success).value
        assertEquals(listOf("bacs"), methods.filter { it.enabled == true }.map { it.id })
    }
}
