/*
 * Stores the rewards request's safeApiCall result in rewardsData; value assignment needs the main
 * thread.
 */
package viewmodel

import app.data.cartRewardsRequest
import app.viewmodel.BasePresenter

/** Points and rewards fetch. */
suspend fun CartViewModel.loadCartRewards(url: String) {
    rewardsData.value = BasePresenter.safeApiCall(cartRewardsRequest(repository, url))
}
