/*
 * Handles the default-data result for the getting-started screen. Success hands the DefaultData to
 * onDataLoaded. A network failure shows the progress bar, then either requests the data again
 * (when online) or loads the stored default data from ApiData (when offline). The retry's result
 * goes to DefaultDataResultHandler through the presenter's refresh live data. Any other failure
 * shows an error toast and hides the progress bar, and a null result does nothing.
 */
package app.ui.fragments

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.api.Result
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import config.AppConfig
import extensions.hide
import extensions.showToast
import kotlinx.coroutines.launch
import utils.PriceFormatter
import viewmodel.FetchDefaultDataBlock
import viewmodel.SplashViewModel

class DefaultDataObserver(
    private val fragment: GettingStartedFragment
) : Observer<Result<*>?> {

    override fun onChanged(result: Result<*>?) {
        result?.let { res ->
            when {
                res is Result.Success<*> -> {
                    // The value is cast to DefaultData, so a success carrying any other type
                    // throws ClassCastException.
                    fragment.onDataLoaded(res.value as DefaultData)
                }
                res is Result.Failure -> {
                    if (res.isNetworkError) {
                        val progressBar: View = fragment.binding.progressBar
                        // The bar is left visible here, and hiding it is left to whatever handles
                        // the retried or stored data.
                        progressBar.visibility = View.VISIBLE
                        if (PriceFormatter.isOnline(fragment.requireContext())) {
                            // Retry request
                            val viewModel = fragment.presenter
                            val url = AppConfig.baseUrl.plus("/api/wc/default")
                            viewModel.viewModelScope.launch { FetchDefaultDataBlock(viewModel, url)() }
                            // The handler is attached with the view lifecycle owner, so it only
                            // receives refresh results while the fragment's view exists.
                            fragment.presenter.defaultDataRefreshLiveData.observe(
                                fragment.viewLifecycleOwner,
                                DefaultDataResultHandler(fragment)
                            )
                        } else {
                            // Offline: take the default data from ApiData
                            if (ApiData.instance == null) {
                                // ApiData is created on first use so getDefaultData is never
                                // called on null.
                                ApiData.instance = ApiData()
                            }
                            val defaultData = ApiData.instance!!.getDefaultData(fragment.requireContext())
                            fragment.onDataLoaded(defaultData)
                        }
                    } else {
                        fragment.requireContext().showToast(fragment.getString(R.string.some_error_occured))
                        fragment.binding.progressBar.hide()
                    }
                }
            }
        }
    }
}
