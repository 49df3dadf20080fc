/*
 * Tests RewardsViewModel: the discount a number of points buys, refusal of more points than the
 * user holds, and the points settings. redeem() sends one cart line, two of product 102, with the
 * given points through EffectiveDiscountCoroutine, and returns what effectiveDiscount then holds.
 */
package viewmodel

import app.api.Result
import app.data.RewardsRepository
import app.h.k.l.z.android.network.models.rewards.EffectiveRewardsDiscountModel
import app.h.k.l.z.android.network.models.rewards.LineItemsRewards
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardsViewModelTest {
    private val store = Store()
    private val viewModel = store.viewModel<RewardsViewModel>(RewardsRepository(store.api))

    @After
    fun stop() = store.server.stop()

    private fun redeem(points: String) = runBlocking {
        // The points go in as a string, and the single line is the 78.00 cart of two of product
        // 102.
        val model = EffectiveRewardsDiscountModel("1", points, arrayListOf(LineItemsRewards("102", 2)))
        EffectiveDiscountCoroutine(viewModel, store.endpoints.api_ams_wc_get_pr_effective_discount?.apiUrl!!, model).run()
        viewModel.effectiveDiscount.value
    }

    /**
     * 500 points at 100 per 1.00 give 500 / 100 = 5.00, checked within 0.001.
     */
    @Test
    fun pointsAreWorthTheirRedeemRatio() {
        // 100 points are worth 1.00 (ratio 100:1), well under half of the 78.00 cart.
        assertEquals(5.0, (redeem("500") as Result.Success).value[0].effective_discount_value, 0.001)
    }

    @Test
    fun morePointsThanTheBalanceAreRefused() {
        // 5000 points would be worth 50.00, but the store refuses them for the balance, as its
        // message says.
        val failure = redeem("5000") as Result.Failure

        assertEquals(400, failure.errorCode)
        assertEquals("You do not have enough points.", failure.errorBody?.message)
    }

    @Test
    fun loadsTheRewardsSettings() {
        runBlocking { PointsAndRewardsCoroutine(viewModel, store.endpoints.api_ams_wc_get_pr_settings?.apiUrl!!).run() }

        // The "100:1" redeem ratio read here is the one the discount test relies on.
        assertEquals("100:1", (viewModel.pointsAndRewards.value as Result.Success).value.wc_points_rewards_redeem_points_ratio)
    }
}
