/*
 * Loads related products as a list of Value into variationsListLiveData.
 */
package viewmodel

import app.viewmodel.BasePresenter

suspend fun ProductDetailsViewModel.getRelatedProducts(wooEndPoint: String) {
    variationsListLiveData.value = BasePresenter.safeApiCall { repository.getRelatedProducts(wooEndPoint) }
}
