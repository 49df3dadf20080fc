package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.Result
import app.data.AddressRepository
import app.h.k.l.z.android.network.models.checkoutFields.CheckoutFieldData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import app.viewmodel.BasePresenter
import kotlinx.coroutines.launch

class AddressViewModel(val repository: AddressRepository) : ViewModel() {

    val checkoutFieldsLiveData = MutableLiveData<Result<CheckoutFieldData>>()
    /**
     * Reset to null after every result, so observers must accept a null value.
     */
    val userProfileLiveData = MutableLiveData<Result<UserProfileData>>()

    /**
     * Fetches the store's checkout fields, which define the billing form, into
     * checkoutFieldsLiveData; nothing is sent when the default data names no such endpoint.
     */
    fun checkBillingAddress(defaultData: DefaultData) {
        val url = defaultData.api_version_info?.api_ams_wc_get_checkout_fields?.apiUrl ?: return
        viewModelScope.launch {
            checkoutFieldsLiveData.value = BasePresenter.safeApiCall { repository.getCheckoutFields(url) }
        }
    }
}
