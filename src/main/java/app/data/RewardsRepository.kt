package app.data

import app.api.ApiService
import app.h.k.l.z.android.network.models.rewards.EffectiveRewardsDiscountModel
import app.viewmodel.BasePresenter

/**
 * Server calls of points and rewards.
 */
class RewardsRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getEffectiveDiscount(couponCode: String, model: EffectiveRewardsDiscountModel) = safeApiCall { api.postRewardDiscounts(couponCode, headers(), model) }
    suspend fun getPointsAndRewards(userId: String) = safeApiCall { api.getRewards(userId, headers()) }
}
