/*
 * Both calls run inside safeApiCall with token-less headers.
 */
package app.data

import app.api.ApiService
import app.h.k.l.z.android.network.models.rewards.EffectiveRewardsDiscountModel
import app.viewmodel.BasePresenter

/**
 * Server calls of points and rewards.
 */
class RewardsRepository(api: ApiService) : BasePresenter(api) {
    /**
     * The discount model is the POST body.
     */
    suspend fun getEffectiveDiscount(url: String, model: EffectiveRewardsDiscountModel) = safeApiCall { api.postRewardDiscounts(url, headers(), model) }
    suspend fun getPointsAndRewards(url: String) = safeApiCall { api.getRewards(url, headers()) }
}
