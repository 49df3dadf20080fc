/*
 * Loads the checkout fields into LiveData on viewModelScope, so the request ends with the view
 * model; it also keeps the country list with the chosen name for getCountryInfo.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.Result
import app.data.FieldEditorRepository
import app.h.k.l.z.android.network.models.checkoutFields.CheckoutFieldData
import app.h.k.l.z.android.network.models.countries.CountryDataItem
import app.h.k.l.z.android.network.models.countries.State
import app.viewmodel.BasePresenter
import kotlinx.coroutines.launch

/** The checkout form's view model: the store's checkout fields and the states of the chosen country. */
class CheckoutFieldsViewModel(val repository: FieldEditorRepository) : ViewModel() {

    /**
     * Holds the last Result of fetchCheckoutFields; each call replaces it, and observers see each
     * outcome in turn.
     */
    val checkoutFieldsResult = MutableLiveData<Result<CheckoutFieldData>>()
    val statesLiveData = MutableLiveData<List<State>>()

    /** The countries to pick from and the name of the chosen one. */
    var countryState: Pair<List<CountryDataItem>, String> = Pair(emptyList(), "")

    /**
     * The chosen country, matched by name; a name that matches none gives a country without
     * states.
     */
    fun getCountryInfo(): CountryDataItem =
        countryState.first.firstOrNull { it.name == countryState.second } ?: CountryDataItem()

    fun fetchCheckoutFields(url: String) {
        viewModelScope.launch {
            // setValue is allowed here because viewModelScope runs on the main thread; the Result
            // from safeApiCall is stored as it comes.
            checkoutFieldsResult.value = BasePresenter.safeApiCall { repository.getCheckoutFields(url) }
        }
    }
}
