/*
 * Plain LiveData flags with no logic of their own; refreshTrigger merges the two address flags,
 * and goToPayment stores the profile that the payment step reads.
 */
package viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.h.k.l.z.android.network.models.userProfile.UserProfileData

/** Checkout state shared by the cart's address, billing, shipping and fields screens. */
class CheckoutViewModel : ViewModel() {

    val profileUpdated = MutableLiveData<Boolean>()
    val isShippingUpdated = MutableLiveData<Boolean>()
    val shouldOpenLoginFirst = MutableLiveData<Boolean>()
    val showCreateAccount = MutableLiveData<Boolean>()
    val loginStatus = MutableLiveData<Boolean>()
    /** The checkout form's create-account tick: an account is made for the guest on the additional-fields step. */
    val isProcessing = MutableLiveData<Boolean>()
    /** The checkout form's update-profile tick: the checkout's addresses go to the profile on that step. */
    val isSaving = MutableLiveData<Boolean>()
    val isCompleted = MutableLiveData<Boolean>()

    /** Emits whenever the billing or the shipping address was saved, so the address screen rebinds. */
    val refreshTrigger = MediatorLiveData<Any?>().apply {
        // Each source's Boolean passes through as it is, so observers get false as well as true;
        // sources forward only while refreshTrigger has an active observer.
        addSource(profileUpdated) { value = it }
        addSource(isShippingUpdated) { value = it }
    }

    /** The profile the payment step starts from; set by goToPayment. */
    val paymentProfile = MutableLiveData<Result<UserProfileData>?>()

    fun goToPayment(profile: Result<UserProfileData>?) {
        // Uses setValue, so call this on the main thread; a null profile is stored as well.
        paymentProfile.value = profile
    }
}
