/*
 * Exercises LoginViewModel against the store: password login, user verification, registration, and
 * the cookies and profile that come with a token. Most results are read with await(). Holders that
 * the view model resets to null after publishing are watched with record(), started before the
 * call, and the test checks both the recorded value and the emptied holder. The store is stopped
 * after every test.
 */
package viewmodel

import androidx.lifecycle.viewModelScope
import app.api.Result
import app.data.LoginRepository
import app.h.k.l.z.android.network.models.login.LoginData
import app.h.k.l.z.android.network.models.login.VerifyUserData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {
    private val store = Store()
    private val viewModel: LoginViewModel = store.viewModel(LoginRepository(store.api))
    private val urls = store.endpoints

    @After
    fun stop() = store.stop()

    /**
     * Builds the login body. The social token and social id are sent as empty strings next to the
     * username and password.
     */
    private fun credentials(username: String, password: String) = hashMapOf(
        "username" to username, "password" to password, "login_type" to "0",
        "social_access_token" to "", "social_id" to ""
    )

    @Test
    fun knownUserLogsInAndGetsAToken() {
        viewModel.performLogin(urls.api_ams_wc_login!!.apiUrl!!, credentials("jane@example.com", "Secret-123"))

        val login = (viewModel.loginResult.await() as Result.Success<LoginData>).value
        assertEquals("Bearer", login.token_type)
        assertTrue(login.access_token!!.isNotEmpty())
    }

    @Test
    fun wrongPasswordFailsWithTheServersMessage() {
        viewModel.performLogin(urls.api_ams_wc_login!!.apiUrl!!, credentials("jane@example.com", "wrong"))

        val failure = viewModel.loginResult.await() as Result.Failure
        // A false network flag means the server did answer, and its message is read from the
        // parsed error body.
        assertEquals(false, failure.isNetworkError)
        assertEquals(
            "The password you entered for the email address jane@example.com is incorrect.",
            failure.errorBody?.message
        )
    }

    @Test
    fun verifyingAnUnknownUserGivesNoLoginNameAndClearsTheResult() {
        // Recording starts before the launch so the result is caught before verifyUserResult goes
        // back to null.
        val seen = viewModel.verifyUserResult.record()

        viewModel.viewModelScope.launch {
            VerifyUserBlock(viewModel, urls.api_ams_wc_verify_user!!.apiUrl!!, "nobody@example.com")()
        }
        // The block runs asynchronously, so the test waits until the recording has a value instead
        // of reading it at once.
        idleUntil { seen.isNotEmpty() }
        // An unknown address still gives a success, with an empty login name.
        assertEquals(Result.Success(VerifyUserData("")), seen.first())
        assertNull(viewModel.verifyUserResult.value)
    }

    @Test
    fun registeringANewUserSignsItIn() {
        viewModel.viewModelScope.launch {
            RegisterUserBlock(viewModel, urls.api_ams_wc_register!!.apiUrl!!, "ann@example.com", "Ann-pass-77")()
        }

        val login = (viewModel.registerResult.await() as Result.Success<LoginData>).value
        assertTrue(login.access_token!!.isNotEmpty())
        // Logging in afterwards with the same credentials shows that registration created the
        // account.
        viewModel.performLogin(urls.api_ams_wc_login!!.apiUrl!!, credentials("ann@example.com", "Ann-pass-77"))
        assertTrue(viewModel.loginResult.await() is Result.Success)
    }

    @Test
    fun cookiesAndProfileComeWithTheToken() {
        val authorization = store.authorization()
        val cookies = viewModel.cookiesResult.record()

        // Cookies are fetched before the profile in one coroutine, so once profileResult is done
        // the cookie result has already been recorded.
        viewModel.viewModelScope.launch {
            viewModel.getUserCookies(urls.api_ams_wc_get_user_auth_cookies!!.apiUrl!!, authorization)
            viewModel.fetchUserProfile(urls.api_ams_wc_get_user_profile!!.apiUrl!!, authorization)
        }

        val profile = (viewModel.profileResult.await() as Result.Success<UserProfileData>).value
        assertEquals("jane@example.com", profile.email)
        assertTrue(cookies.first() is Result.Success)
        // Like verifyUserResult, cookiesResult is reset to null after publishing.
        assertNull(viewModel.cookiesResult.value)
    }
}
