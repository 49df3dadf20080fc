/*
 * Loads the product's variations into variationsLiveData; call it on the main thread.
 */
package viewmodel

import app.viewmodel.BasePresenter

suspend fun ProductDetailsViewModel.getProductVariations(wooEndPoint: String) {
    variationsLiveData.value = BasePresenter.safeApiCall { repository.productVariations(wooEndPoint) }
}
