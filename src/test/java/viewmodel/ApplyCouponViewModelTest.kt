/*
 * Runs ApplyCouponViewModel's coupon check through CheckCouponBlock against the store's server and
 * reads the outcome from the coupons holder. Every test gets its own store and view model, and the
 * server is stopped after each one.
 */
package viewmodel

import app.api.Result
import app.data.ApplyCouponRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApplyCouponViewModelTest {
    private val store = Store()
    private val viewModel = store.viewModel<ApplyCouponViewModel>(ApplyCouponRepository(store.api))

    @After
    fun stop() = store.server.stop()

    /** The cart checks "endpoint/CODE", as its coupon button builds it. */
    private fun check(code: String) = runBlocking {
        // If the coupon endpoint were null, the URL would become the text "null/CODE". The cast on
        // the next line throws unless the check ended in success.
        CheckCouponBlock(viewModel, store.endpoints.api_ams_wc_get_coupon?.apiUrl + "/" + code)()
        (viewModel.coupons.value as Result.Success).value
    }

    @Test
    fun aKnownCouponIsFoundAndAnUnknownOneIsNot() {
        val known = check("save10")
        assertEquals(listOf("save10"), known.map { it.code })
        assertEquals("10.00", known[0].amount)

        assertTrue(check("nosuchcode").isEmpty())
    }

    @Test
    fun anUnreachableStoreIsANetworkFailure() {
        store.server.stop()
        runBlocking { CheckCouponBlock(viewModel, store.endpoints.api_ams_wc_get_coupon?.apiUrl + "/save10")() }

        // With the server stopped the call cannot connect, so the failure carries only the network
        // flag and no error code or body.
        assertEquals(Result.Failure(true, null, null), viewModel.coupons.value)
    }
}
