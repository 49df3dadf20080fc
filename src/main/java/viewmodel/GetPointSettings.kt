package viewmodel

import app.data.RewardsAndPointsCall
import app.viewmodel.BasePresenter

/** Loads the store's points-and-rewards settings into rewardsLiveData. */
suspend fun ProductDetailsViewModel.getPointSettings(url: String) {
    // Setting value needs the main thread; run this on a main-thread dispatcher.
    rewardsLiveData.value = BasePresenter.safeApiCall { RewardsAndPointsCall(repository, url).call() }
}
