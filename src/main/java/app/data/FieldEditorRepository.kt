/*
 * Fetches checkout fields with token-less headers and returns the raw result.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the checkout field editor.
 */
class FieldEditorRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getCheckoutFields(url: String) = api.getCheckoutFields(url, headers())
}
