/*
 * Two result holders for the redeem screen, filled separately, so a failed discount lookup leaves
 * the settings result untouched.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.RewardsRepository
import app.h.k.l.z.android.network.models.rewards.RewardDiscountModel
import app.h.k.l.z.android.network.models.rewards.RewardsData

/**
 * The redeem-points screen: the rewards settings and the discount the entered points are worth,
 * written by PointsAndRewardsCoroutine and EffectiveDiscountCoroutine.
 */
class RewardsViewModel(val repository: RewardsRepository) : ViewModel() {
    /**
     * Replaced on each lookup, so it reflects the last points amount entered.
     */
    val effectiveDiscount = MutableLiveData<Result<List<RewardDiscountModel>>>()
    val pointsAndRewards = MutableLiveData<Result<RewardsData>>()
}
