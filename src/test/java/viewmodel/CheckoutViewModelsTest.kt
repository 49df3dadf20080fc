/*
 * Covers the checkout view models: saving shipping and billing to the profile, fetching checkout
 * fields, matching a chosen country to its states, rebinding the address screen, and a sign-up
 * that saves an address and then gets cookies. Calls launched in viewModelScope finish later, so
 * each result is read with await() on its holder rather than from its current value. The profile
 * URL is read once for the class, and store.stop() ends every test.
 */
package viewmodel

import androidx.lifecycle.viewModelScope
import app.api.Result
import app.data.AdditionalFieldRepository
import app.data.AddressRepository
import app.data.FieldEditorRepository
import app.data.ShippingRepository
import app.h.k.l.z.android.network.models.checkoutFields.CheckoutFieldData
import app.h.k.l.z.android.network.models.countries.CountryDataItem
import app.h.k.l.z.android.network.models.countries.State
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CheckoutViewModelsTest {
    private val store = Store()
    private val urls = store.endpoints
    /**
     * Both !! throw while the test class is built if the endpoint set has no profile URL, so no
     * test in the class can run without it.
     */
    private val profileUrl = urls.api_ams_wc_get_user_profile!!.apiUrl!!

    @After
    fun stop() = store.stop()

    @Test
    fun shippingAddressIsSavedToTheProfile() {
        val viewModel: ShippingDetailsViewModel = store.viewModel(ShippingRepository(store.api))

        viewModel.viewModelScope.launch {
            viewModel.saveShippingDetails(profileUrl, store.authorization(), hashMapOf("shipping" to mapOf("city" to "York")))
        }

        // The update's answer is expected to carry the saved shipping city, so no second profile
        // read is needed.
        val profile = (viewModel.updateProfileResponse.await() as Result.Success<UserProfileData>).value
        assertEquals("York", profile.shipping?.city)
    }

    @Test
    fun checkoutFieldsAreFetchedAndTheChosenCountryGivesItsStates() {
        val viewModel: CheckoutFieldsViewModel = store.viewModel(FieldEditorRepository(store.api))

        viewModel.fetchCheckoutFields(urls.api_ams_wc_get_checkout_fields!!.apiUrl!!)
        val fields = (viewModel.checkoutFieldsResult.await() as Result.Success<CheckoutFieldData>).value
        assertTrue(fields.checkout_billing_fields!!.any { it.name == "billing_first_name" })

        val countries = listOf(CountryDataItem("US", "United States (US)", listOf(State("CA", "California"))),
            CountryDataItem("GB", "United Kingdom (UK)"))
        // countryState pairs the country list with the name picked on screen, and getCountryInfo
        // finds the country whose full name matches, so "United States (US)" yields California.
        viewModel.countryState = Pair(countries, "United States (US)")
        assertEquals(listOf(State("CA", "California")), viewModel.getCountryInfo().states)
        // "United" begins both names yet matches neither, so the result has an empty state list
        // instead of picking the first partial match.
        viewModel.countryState = Pair(countries, "United")
        assertEquals(emptyList<State>(), viewModel.getCountryInfo().states)
    }

    @Test
    fun addressScreenRebindsAfterBillingOrShippingIsSaved() {
        val viewModel = CheckoutViewModel()
        // Recording starts before either flag changes, so every refreshTrigger emission is kept.
        val triggers = viewModel.refreshTrigger.record()

        viewModel.profileUpdated.value = true
        viewModel.isShippingUpdated.value = true

        // Each flag rebinds once: one trigger for the saved billing profile and one for the saved
        // shipping address, 1 + 1 = 2.
        assertEquals(2, triggers.size)
    }

    @Test
    fun billingCheckFetchesTheCheckoutFields() {
        val viewModel: AddressViewModel = store.viewModel(AddressRepository(store.api))

        // DefaultData is given only the endpoint set, which is enough for checkBillingAddress to
        // fetch the checkout fields.
        viewModel.checkBillingAddress(DefaultData(api_version_info = urls))

        assertTrue(viewModel.checkoutFieldsLiveData.await() is Result.Success)
    }

    @Test
    fun checkoutSignUpSavesTheAddressesThenGetsCookies() {
        val viewModel: RegisterViewModel = store.viewModel(AdditionalFieldRepository(store.api))
        viewModel.viewModelScope.launch {
            viewModel.getRegisterUser(urls.api_ams_wc_register!!.apiUrl!!, hashMapOf("email" to "bo@example.com", "password" to "Bo-pass-123"))
        }
        val login = (viewModel.loginData.await() as Result.Success).value
        // The header is built as token type, a space, then the token, for example "Bearer"
        // followed by the access token.
        val authorization = "${login.token_type} ${login.access_token}"

        // The profile update needs the new token, so it comes after sign-up, and the cookie fetch
        // comes last.
        viewModel.updateUserProfile(profileUrl, authorization, hashMapOf("billing" to mapOf("city" to "Hull")))
        val profile = (viewModel.userProfileData.await() as Result.Success<UserProfileData>).value
        assertEquals("Hull", profile.billing?.city)
        viewModel.fetchAuthCookies(urls.api_ams_wc_get_user_auth_cookies!!.apiUrl!!, authorization)
        assertTrue(viewModel.authCookiesData.await() is Result.Success)
    }
}
