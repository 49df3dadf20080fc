/*
 * Asks the rewards repository for the effective discount that applies to the given model, then
 * publishes the result on RewardsViewModel.
 */
package viewmodel

import app.h.k.l.z.android.network.models.rewards.EffectiveRewardsDiscountModel

class EffectiveDiscountCoroutine(
    private val viewModel: RewardsViewModel,
    private val url: String,
    private val model: EffectiveRewardsDiscountModel
) {

    suspend fun run() {
        // Each call overwrites the previous discount, so observers see only the latest one.
        viewModel.effectiveDiscount.value =
            viewModel.repository.getEffectiveDiscount(url = url, model = model)
    }
}
