package viewmodel

import app.data.ProductReviewsCall
import app.viewmodel.BasePresenter

/** Loads the product's latest reviews (query in body: product_id, per_page) into reviewsLiveData. */
suspend fun ProductDetailsViewModel.getReviews(url: String, body: HashMap<String, Any>) {
    // Setting value needs the main thread; run this on a main-thread dispatcher.
    reviewsLiveData.value = BasePresenter.safeApiCall { ProductReviewsCall(repository, url, body).call() }
}
