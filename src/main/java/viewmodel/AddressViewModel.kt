package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.AddressRepository
import app.h.k.l.z.android.network.models.checkoutFields.CheckoutFieldData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData

class AddressViewModel(val repository: AddressRepository) : ViewModel() {

    val checkoutFieldsLiveData = MutableLiveData<Result<CheckoutFieldData>>()
    /**
     * Reset to null after every result, so observers must accept a null value.
     */
    val userProfileLiveData = MutableLiveData<Result<UserProfileData>>()
}
