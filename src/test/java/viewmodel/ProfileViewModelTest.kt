/*
 * Checks profile and billing changes made through ProfileViewModel and BillingViewModel, then
 * confirms each one by reading the profile back from the server. storedProfile records userProfile
 * before launching loadProfileUser and waits for a value, so every test compares what the store
 * now holds with what it sent. The tests get their header from store.authorization(), and the
 * password test calls it again with the new password.
 */
package viewmodel

import androidx.lifecycle.viewModelScope
import app.api.Result
import app.data.BillingDetailsPresenter
import app.data.ProfileRepository
import app.h.k.l.z.android.network.models.login.VerifyUserData
import app.h.k.l.z.android.network.models.userProfile.Billing
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileViewModelTest {
    private val store = Store()
    private val urls = store.endpoints
    private val profileUrl = urls.api_ams_wc_get_user_profile!!.apiUrl!!
    private val viewModel: ProfileViewModel = store.viewModel(ProfileRepository(store.api))

    @After
    fun stop() = store.stop()

    /**
     * Reads the profile fresh from the server, so a change shows only if the store kept it. The
     * cast throws on failure.
     */
    private fun storedProfile(authorization: String): UserProfileData {
        val seen = viewModel.userProfile.record()
        viewModel.viewModelScope.launch { viewModel.loadProfileUser(profileUrl, authorization) }
        idleUntil { seen.isNotEmpty() }
        return (seen.first() as Result.Success<UserProfileData>).value
    }

    @Test
    fun billingUpdateIsStoredOnTheServer() {
        val authorization = store.authorization()
        val billingViewModel: BillingViewModel = store.viewModel(BillingDetailsPresenter(store.api))
        val billing = Billing(first_name = "Jane", last_name = "Doe", email = "jane@example.com",
            address_1 = "1 Mill Lane", city = "Leeds", postcode = "LS1 1AA", country = "GB")

        billingViewModel.viewModelScope.launch {
            UpdateBillingBlock(billingViewModel, profileUrl, authorization, hashMapOf("billing" to billing))()
        }

        val answered = (billingViewModel.billingResult.await() as Result.Success<UserProfileData>).value
        assertEquals("Leeds", answered.billing?.city)
        // The Billing object sent must come back equal, field by field, from a fresh profile read.
        assertEquals(billing, storedProfile(authorization).billing)
    }

    @Test
    fun editProfileChangesTheNames() {
        val authorization = store.authorization()

        viewModel.editProfile(profileUrl, authorization, hashMapOf("first_name" to "Janet", "last_name" to "Roe"))

        assertTrue(viewModel.editProfileResult.await() is Result.Success)
        // The stored name joins first and last name with a space, so "Janet" and "Roe" give "Janet
        // Roe".
        assertEquals("Janet Roe", storedProfile(authorization).name)
    }

    @Test
    fun changePasswordRefusesAWrongCurrentPasswordAndTakesTheRightOne() {
        val url = urls.api_ams_wc_post_user_profile_change_password!!.apiUrl!!
        val authorization = store.authorization()

        viewModel.changePassword(url, authorization, hashMapOf("old_password" to "nope",
            "new_password" to "Fresh-pass-1", "confirm_password" to "Fresh-pass-1"))
        val refused = viewModel.changePasswordResult.await() as Result.Failure
        // The refusal's message comes from the error body.
        assertEquals("Your current password is incorrect.", refused.errorBody?.message)

        // Resetting the holder makes the next await() see the second answer rather than the
        // refusal still stored.
        viewModel.changePasswordResult.value = null
        viewModel.changePassword(url, authorization, hashMapOf("old_password" to "Secret-123",
            "new_password" to "Fresh-pass-1", "confirm_password" to "Fresh-pass-1"))
        assertTrue(viewModel.changePasswordResult.await() is Result.Success)
        // A new login with the changed password succeeds, which shows the store kept it.
        assertTrue(store.authorization(password = "Fresh-pass-1").startsWith("Bearer "))
    }

    @Test
    fun deletingTheAccountRemovesTheUser() {
        val authorization = store.authorization()
        // The user id comes from the stored profile and is sent as text to the delete call.
        val userId = storedProfile(authorization).id.toString()

        viewModel.viewModelScope.launch {
            viewModel.loadDeleteUser(urls.api_ams_wc_delete_user!!.apiUrl!!, userId, authorization)
        }

        assertTrue(viewModel.deleteResult.await() is Result.Success)
        val verify = runBlocking {
            // Verification is called on the API directly, with empty headers, to check that the
            // account is gone.
            store.api.postVerifyUser(urls.api_ams_wc_verify_user!!.apiUrl!!, hashMapOf(), hashMapOf("username" to "jane@example.com"))
        }
        // An empty login name is the same answer an unknown user gets in the login tests.
        assertEquals(VerifyUserData(""), verify)
    }
}
