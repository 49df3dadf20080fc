/*
 * Drives a guest checkout through the real screens against a local store server that each test
 * starts. The cart opens the address step and a billing entry is saved there. The cart's button
 * then reads Payment and opens CheckoutFieldEditorFragment, whose billing and shipping containers
 * are filled by field position. The setup seeds the store's default data, the countries fetched
 * over the API and one cart line. The first test checks the form the store describes and its
 * required-field refusal. The second follows the order through AdditionalFieldsFragment and
 * PaymentMethodFragment, then checks the new account, its profile and order, and the posted order
 * body over the API.
 */
package app.ui.fragments

import android.content.Context
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout

import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.countries.CountryDataItem
import app.h.k.l.z.android.network.models.userProfile.Billing
import app.h.k.l.z.android.network.models.userProfile.Shipping
import app.h.k.l.z.android.ui.activities.HomeActivity

import com.google.android.material.textfield.TextInputLayout

import com.google.gson.JsonParser

import di.ServiceLocator

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer
import app.ui.fragments.ListScreens.waitUntil
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class CheckoutFieldEditorFragmentTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server; stop()
     * shuts it down afterwards.
     */
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A direct client for the same server, used to fetch countries and to log in and read back the
     * results without going through the screens. The slash is appended because Retrofit rejects a
     * base URL that does not end in one.
     */
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )

    /** A guest with a cap in the cart, the store's data and countries saved as the start and the profile leave them. */
    @Before
    fun guestWithACart() {
        // This has to run first because the countries URL is read from the default data it saves;
        // if any link in that chain is null, the setup fails on the !!.
        CartFragmentTest.saveStoreData(server, context)
        val countries = runBlocking {
            api.getCountries(ApiData.getDefaultData(context).api_version_info!!.api_ams_wc_get_countries!!.apiUrl!!, emptyMap())
        }
        // Both country lists get the same entries; the billing list is given as its own ArrayList
        // copy.
        ApiData.saveAllCountries(context, countries)
        ApiData.saveBillingCountries(context, ArrayList<CountryDataItem>(countries))
        // One line with quantity 1 is enough for checkout to open, and the second test expects the
        // cart to be empty once the order is paid.
        ApiData.addCartProduct(context, CartProductItem(id = 103, name = "Canvas Cap", price = "$12.00", oldPrice = "",
            quantity = "1", imageUrl = "", originalProduct = Value(id = 103)))
    }

    @After
    fun stop() = server.stop()

    @Test
    fun theCartsCheckoutBuildsTheStoresFormAndContinueRefusesAnEmptyRequiredField() {
        // The helper returns only after the billing container has its fields, so child positions
        // can be used at once.
        val form = checkoutFromTheCart()
        val billing = form.binding.llContainerBilling

        // Every billing and shipping field the store serves, in its order, with its input kind.
        assertEquals(listOf("First name", "Last name", "Country / Region", "Email address", "Phone", "Street address",
            "Town / City", "State / County", "Postcode / ZIP", "Account password"), hints(billing))
        // Shipping asks for fewer fields than billing, so the same position means different fields
        // in the two containers.
        assertEquals(listOf("First name", "Last name", "Street address", "Town / City", "Postcode / ZIP"),
            hints(form.binding.llContainerShipping))
        // inputType combines a class with variation flags, so the email variation is tested as a
        // bit; an equality check would fail whenever TYPE_CLASS_TEXT is also set.
        assertTrue(input(billing, 3).inputType and InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS != 0)
        assertEquals(InputType.TYPE_CLASS_PHONE, input(billing, 4).inputType)
        assertTrue(input(billing, 9).transformationMethod is PasswordTransformationMethod)
        // The state field offers the states of the country chosen.
        input(billing, 2).setText("Canada")
        // Setting the country text triggers the state list to be rebuilt; idling lets that finish
        // before the state field's adapter is read. The field at position 7 must be an
        // AutoCompleteTextView or the cast throws.
        idle()
        assertEquals(listOf("Ontario", "Quebec"), options(input(billing, 7) as AutoCompleteTextView))
        // The store ships to the billing address by default and lets a guest make an account.
        assertEquals(View.VISIBLE, form.binding.llContainerShipping.visibility)
        assertEquals(View.VISIBLE, form.binding.clCreateAccount.visibility)
        assertEquals(View.GONE, form.binding.clUpdateAccount.visibility)

        // An empty city leaves exactly one required field blank, so the toast must name that
        // field.
        fillBilling(billing, city = "")
        // This tap hides the shipping section. The last assertion shows the saved shipping street
        // then comes from the billing entry.
        form.binding.ivShipDiffAddress.performClick()
        assertEquals(View.GONE, form.binding.llContainerShipping.visibility)
        form.binding.amsButton.performClick()
        idle()

        // The message is the field's hint followed by "is a required field.", and no next step is
        // added.
        assertEquals("Town / City is a required field.", ShadowToast.getTextOfLatestToast())
        assertTrue(form.parentFragmentManager.fragments.none { it is AdditionalFieldsFragment })

        // Position 6 is the city; once it is filled, continue moves on to
        // AdditionalFieldsFragment.
        input(billing, 6).setText("Austin")
        form.binding.amsButton.performClick()
        waitUntil { form.parentFragmentManager.fragments.any { it is AdditionalFieldsFragment } }
        val saved = ApiData.getLocalBillingData(context)!!
        // The form showed names ("United States (US)", "Texas") but the saved billing keeps their
        // codes ("US", "TX").
        assertEquals(listOf("Sam", "sam@example.com", "Austin", "US", "TX"),
            listOf(saved.first_name, saved.email, saved.city, saved.country, saved.state))
        assertEquals("1 Elm Street", ApiData.getLocalShippingData(context)!!.address_1)
    }

    /**
     * The whole checkout: the cart's Flat rate ticked, the address step's continue, the form, the
     * additional fields (the guest's account is made), the payment method, the order placed with
     * both, and its payment page paid on the store, which ends on the transaction status.
     */
    @Test
    fun aGuestWhoKeepsTheCreateAccountTickGetsAnAccountAndPaysTheOrderThroughTheChosenGateway() {
        // A saved shipping entry holding only a country is in place before the form opens.
        ApiData.saveLocalShippingData(context, Shipping(country = "US"))
        val form = checkoutFromTheCart()
        fillBilling(form.binding.llContainerBilling, city = "Austin")
        // The account password typed here is used for the API login below, which proves the
        // account was made with it.
        input(form.binding.llContainerBilling, 9).setText("Sam-pass-77")
        form.binding.ivShipDiffAddress.performClick()
        form.binding.amsButton.performClick()
        waitUntil { form.parentFragmentManager.fragments.any { it is AdditionalFieldsFragment } }
        // single() fails the test if the step was added more than once.
        val step = form.parentFragmentManager.fragments.filterIsInstance<AdditionalFieldsFragment>().single()
        idle()

        // The create-account tick is left as it is, so continuing here makes the guest's account.
        step.binding.amsButton.performClick()
        waitUntil { step.parentFragmentManager.fragments.any { it is PaymentMethodFragment } }
        val activity = step.requireActivity() as HomeActivity
        PaymentMethodFragmentTest.chooseGateway(activity, "Direct bank transfer")
        // The helper pays on the store's page and returns the screen that shows the transaction
        // status.
        val outcome = PaymentMethodFragmentTest.finishPayment(activity, "Pay")
        assertEquals("Thank you", outcome.binding.tvTransactionLabel.text.toString())
        assertTrue(ApiData.getCartProducts(context).isEmpty())

        val urls = ApiData.getDefaultData(context).api_version_info!!
        val login = runBlocking {
            api.postLogin(urls.api_ams_wc_login!!.apiUrl!!, emptyMap(),
                mapOf("username" to "sam@example.com", "password" to "Sam-pass-77", "login_type" to "0"))
        }
        // The header value is the token type, a space, then the access token.
        val auth = mapOf("Authorization" to "${login.token_type} ${login.access_token}")
        val profile = runBlocking { api.getUserProfile(urls.api_ams_wc_get_user_profile!!.apiUrl!!, auth) }
        assertEquals(listOf("Austin", "US", "TX"), listOf(profile.billing!!.city, profile.billing!!.country, profile.billing!!.state))
        // single() also checks that the new account owns exactly one order.
        val order = runBlocking { api.getOrders(urls.api_ams_wc_get_orders!!.apiUrl!!, auth, hashMapOf()) }.single()
        assertEquals("processing" to "17.00", order.status to order.total)
        // bodies() is indexed in step with requests(), so the index of the first order POST picks
        // its body. If no such request was made, indexOfFirst gives -1 and the lookup throws.
        val posted = JsonParser.parseString(server.bodies()[server.requests().indexOfFirst { it.startsWith("POST /api/wc/orders") }]).asJsonObject
        // The order carries the chosen gateway's id and the id of the shipping rate ticked in the
        // cart.
        assertEquals("bacs" to "flat_rate:1",
            posted.get("payment_method").asString to posted.getAsJsonArray("shipping_lines")[0].asJsonObject.get("method_id").asString)
    }

    /** The guest's billing address: the country before its state, as the form asks. */
    private fun fillBilling(billing: LinearLayout, city: String) {
        // The country is set and the screen idled first, so the state list for that country exists
        // before the state text is typed. Position 2 is skipped in the loop and the password at 9
        // is left empty.
        input(billing, 2).setText("United States (US)")
        idle()
        listOf(0 to "Sam", 1 to "Guest", 3 to "sam@example.com", 4 to "555-0100", 5 to "1 Elm Street", 6 to city,
            7 to "Texas", 8 to "73301").forEach { (i, text) -> input(billing, i).setText(text) }
    }

    /**
     * Walks from the cart to the checkout form. It asserts each step on the way, so a break in the
     * chain fails here and not later in the test.
     */
    private fun checkoutFromTheCart(): CheckoutFieldEditorFragment {
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        val cart = CartFragment()
        // The second argument to addFragment is passed as true here and in every other test file.
        scenario.onActivity { it.addFragment(cart, true) }
        idle()
        // Checkout opens the address step; its continue (with the billing address saved) turns the
        // cart's button into Payment and closes; Payment opens the form.
        cart.binding.cartBottomView.performClick()
        idle()
        val address = cart.parentFragmentManager.fragments.filterIsInstance<AddressFragment>().single()
        // The guest's billing entry is kept on the device and shown on the address step.
        address.binding.ivEditBilling.performClick()
        idle()
        // Only first and last name are entered on this screen; the rest of the billing address is
        // entered later on the checkout form.
        val billing = cart.parentFragmentManager.fragments.filterIsInstance<BillingDetailsFragment>().single()
        billing.binding.etFirstName.setText("Sam")
        billing.binding.etLastName.setText("Guest")
        billing.binding.amsButton.performClick()
        idle()
        assertTrue(cart.parentFragmentManager.fragments.none { it is BillingDetailsFragment })
        // The saved entry comes back on the address step as first name, a space, then last name.
        assertEquals("Sam Guest", address.binding.tvBillingName.text.toString())
        address.binding.amsButton.performClick()
        idle()
        // Continuing closes the address step without opening the form; the cart's button now reads
        // Payment.
        assertTrue(cart.parentFragmentManager.fragments.none { it is AddressFragment || it is CheckoutFieldEditorFragment })
        assertEquals("Payment", cart.binding.cartBottomView.text.toString())
        cart.binding.cartBottomView.performClick()
        idle()
        val form = cart.parentFragmentManager.fragments.filterIsInstance<CheckoutFieldEditorFragment>().single()
        // The form's fields are added after the fragment itself, so the helper polls until the
        // billing container has a child.
        waitUntil { form.binding.llContainerBilling.childCount > 0 }
        return form
    }

    /**
     * Every child must be a TextInputLayout or the cast throws; the hint is the field's label as
     * the store names it.
     */
    private fun hints(container: LinearLayout) =
        (0 until container.childCount).map { (container.getChildAt(it) as TextInputLayout).hint.toString() }

    /**
     * Reads every item the adapter holds, not only the rows on screen.
     */
    private fun options(field: AutoCompleteTextView) = (0 until field.adapter.count).map { field.adapter.getItem(it).toString() }

    /**
     * The !! fails the test if a layout holds no edit text.
     */
    private fun input(container: LinearLayout, index: Int): EditText = (container.getChildAt(index) as TextInputLayout).editText!!
}
