/*
 * Covers SplashViewModel for default data, settings and init data, MenuViewModel for the primary
 * and secondary menus, and ForgotPasswordViewModel for reset links. Each test launches its calls
 * in viewModelScope, waits on one holder with await(), and then checks which other holders were or
 * were not filled. The store is stopped after every test, and one test stops it early to force a
 * network failure.
 */
package viewmodel

import androidx.lifecycle.viewModelScope
import app.api.Result
import app.data.ForgotPasswordRepository
import app.data.MenuRepository
import app.data.SplashRepository
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.settings.SettingsData
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAndMenuViewModelsTest {
    private val store = Store()
    private val urls = store.endpoints

    @After
    fun stop() = store.stop()

    @Test
    fun defaultDataRetryAndSettingsReachTheirHolders() {
        val viewModel: SplashViewModel = store.viewModel(SplashRepository(store.api))

        viewModel.viewModelScope.launch {
            // The default-data URL is built from the server's base URL instead of being taken from
            // the endpoint set.
            FetchDefaultDataBlock(viewModel, store.server.baseUrl() + "/api/wc/default")()
            // Settings are fetched after the default data in the same coroutine, so once settings
            // arrive both calls have finished.
            viewModel.getSettings(urls.api_ams_wc_get_all_settings!!.apiUrl!!)
        }

        val settings = (viewModel.settingsLiveData.await() as Result.Success<SettingsData>).value
        assertEquals("USD", settings.first { it.id == "woocommerce_currency" }.value)
        // FetchDefaultDataBlock publishes to the refresh holder, and defaultDataLiveData stays
        // null.
        val data = (viewModel.defaultDataRefreshLiveData.value as Result.Success<DefaultData>).value
        // Endpoint URLs in the returned data point at this server's base URL.
        assertTrue(data.api_version_info?.api_ams_wc_login?.apiUrl!!.startsWith(store.server.baseUrl()))
        assertNull(viewModel.defaultDataLiveData.value)
    }

    @Test
    fun unreachableStoreGivesANetworkFailure() {
        val viewModel: SplashViewModel = store.viewModel(SplashRepository(store.api))
        // Stopping the store before the call means the init request cannot connect.
        store.stop()

        viewModel.viewModelScope.launch { viewModel.getInitData(store.server.baseUrl() + "/api/wc/init") }

        // A connection failure carries only the network flag, with no code and no body.
        assertEquals(Result.Failure(true, null, null), viewModel.initDataLiveData.await())
    }

    @Test
    fun primaryMenuGoesToCustomMenuAndSecondaryToItsOwnHolder() {
        val viewModel: MenuViewModel = store.viewModel(MenuRepository(store.api))
        val url = urls.api_ams_wc_get_menu!!.apiUrl!!

        viewModel.viewModelScope.launch { GetPrimaryMenuBlock(viewModel, url, "2")() }
        val primary = (viewModel.customMenu.await() as Result.Success).value
        assertEquals("Shop", primary.first().title)
        // Menu "2" through GetPrimaryMenuBlock fills only customMenu.
        assertNull(viewModel.secondaryMenu.value)

        // Menu "3" through loadSecondaryMenu goes to secondaryMenu.
        viewModel.viewModelScope.launch { viewModel.loadSecondaryMenu(url, "3") }
        val secondary = (viewModel.secondaryMenu.await() as Result.Success).value
        assertEquals("Shipping & returns", secondary.first().title)
    }

    @Test
    fun resetLinkIsSentForAKnownEmailOnly() {
        val viewModel: ForgotPasswordViewModel = store.viewModel(ForgotPasswordRepository(store.api))
        val url = urls.api_ams_wc_post_send_password_reset_link!!.apiUrl!!

        viewModel.viewModelScope.launch { viewModel.sendResetLinkRequest(url, "tom@example.com") }
        assertTrue(viewModel.result.await() is Result.Success)

        // Clearing result lets the next await() wait for the second request's answer.
        viewModel.result.value = null
        viewModel.viewModelScope.launch { viewModel.sendResetLinkRequest(url, "nobody@example.com") }
        val refused = viewModel.result.await() as Result.Failure
        // An unknown address fails with the store's message rather than with a network error.
        assertEquals("There is no account with that username or email address.", refused.errorBody?.message)
    }
}
