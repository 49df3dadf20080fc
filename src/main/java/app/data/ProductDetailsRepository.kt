package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of product details, variations, reviews and related products.
 */
class ProductDetailsRepository(api: ApiService) : BasePresenter(api)
