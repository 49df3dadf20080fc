package viewmodel

import app.viewmodel.BasePresenter

/** Loads one product (or variation) by its detail URL into productLiveData. */
suspend fun ProductDetailsViewModel.getProductByID(url: String) {
    // Setting value needs the main thread; run this on a main-thread dispatcher.
    productLiveData.value = BasePresenter.safeApiCall { repository.getProduct(url) }
}
