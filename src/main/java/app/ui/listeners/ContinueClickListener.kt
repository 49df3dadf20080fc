/*
 * Handles two checkout continue buttons. The field editor's button checks required inputs, merges
 * the typed values into the saved billing and shipping addresses, caches the fields and opens the
 * additional-fields step. The additional-fields button caches its inputs, then registers, submits
 * or moves on to the order step. The address helper merges through a Gson JSON tree, so typed
 * values replace only the keys they name. The registration in the second step reads the billing
 * address that the first step saved.
 */
package app.ui.listeners

import android.content.Context
import android.view.View

import androidx.lifecycle.viewModelScope

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.checkoutFields.CheckoutFieldData
import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField
import app.h.k.l.z.android.network.models.userProfile.Billing
import app.h.k.l.z.android.network.models.userProfile.Shipping
import app.ui.fragments.AdditionalFieldsFragment
import app.ui.fragments.CheckoutFieldEditorFragment
import app.ui.fragments.LoginFragment

import com.google.gson.Gson

import kotlinx.coroutines.launch

import utils.ToastHelper

import viewmodel.getRegisterUser

/**
 * id picks the step and the class target must have: 2 is the checkout form's continue
 * (CheckoutFieldEditorFragment), 0 the additional fields' continue (AdditionalFieldsFragment).
 */
class ContinueClickListener(val target: Any?, val id: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (id) {
            2 -> {
                // The casts throw if target is not the fragment the id expects; other ids do
                // nothing.
                val fragment = target as CheckoutFieldEditorFragment
                val context = fragment.requireContext()
                // Where the store takes no guest orders, a guest logs in first.
                if (fragment.viewModel.shouldOpenLoginFirst.value == true) {
                    fragment.openFragment(LoginFragment())
                    return
                }
                // Nothing to check before the store's fields have come.
                val fields = runCatching { fragment.checkoutFields }.getOrNull() ?: return
                // The shipping fields count only while their section is shown.
                val shipToOther = fragment.shippingEnabled && fragment.shipToBilling
                // Billing fields always count; with shippingEnabled true but shipToBilling false,
                // only billing fields are checked.
                val shown = fields.checkout_billing_fields.orEmpty() +
                    if (shipToOther) fields.checkout_shipping_fields.orEmpty() else emptyList()
                // Only the first failing field is reported, with billing before shipping.
                // Headings, disabled fields and optional fields are skipped, and whitespace-only
                // input counts as empty.
                val missing = shown.firstOrNull { it.enabled && it.required && it.type != "heading" && it.userInput.isBlank() }
                if (missing != null) {
                    ToastHelper.error(context, context.getString(R.string.required_field, missing.label.orEmpty())).show()
                    return
                }

                // What was typed goes over the saved addresses; the order and the profile take them
                // from here. Without a separate shipping section the goods go to the billing address.
                val profile = ApiData.getUserProfileData(context)
                // The base address is the locally saved billing, else the profile's billing, else
                // an empty Billing; typed values then replace matching keys.
                val billing = address(fields.checkout_billing_fields, "billing_",
                    ApiData.getLocalBillingData(context) ?: profile?.billing ?: Billing(), context)
                ApiData.saveLocalBillingData(context, billing)
                if (fragment.shippingEnabled) {
                    val shipping = if (shipToOther) {
                        address(fields.checkout_shipping_fields, "shipping_",
                            ApiData.getLocalShippingData(context) ?: profile?.shipping ?: Shipping(), context)
                    } else {
                        // A JSON round trip copies the billing values into a Shipping by matching
                        // property names, and Gson drops names that Shipping lacks.
                        Gson().fromJson(Gson().toJson(billing), Shipping::class.java)
                    }
                    ApiData.saveLocalShippingData(context, shipping)
                }
                // The fields are cached with what was typed, for the next step.
                ApiData.saveCheckoutFieldData(context, fields)
                // Both flags need the tick; which one turns on depends on whether the
                // create-account row or the update-account row is visible.
                fragment.viewModel.isProcessing.value =
                    fragment.binding.clCreateAccount.visibility == View.VISIBLE && fragment.updateAccountChecked
                fragment.viewModel.isSaving.value =
                    fragment.binding.clUpdateAccount.visibility == View.VISIBLE && fragment.updateAccountChecked
                fragment.openFragment(AdditionalFieldsFragment())
            }
            0 -> {
                val fragment = target as AdditionalFieldsFragment
                val context = fragment.requireContext()
                // The inputs are cached with the checkout's fields, where the order reads them; the
                // order comments area stands for an order_comments field when none are configured.
                val data = fragment.checkoutFieldData ?: CheckoutFieldData()
                // Configured additional fields are saved as they are. Only when there are none is
                // a single order_comments textarea field built from the text area's current text.
                val additionalFields = data.checkout_additional_fields ?: listOf(
                    CustomCheckoutField(
                        name = "order_comments", label = context.getString(R.string.order_comments), type = "textarea",
                        placeholder = context.getString(R.string.extra_order_comments), enabled = true,
                        userInput = fragment.binding.layoutCustomFieldTextArea.etValue.text.toString()
                    )
                )
                // copy keeps the billing and shipping field lists and replaces only the additional
                // fields.
                ApiData.saveCheckoutFieldData(context, data.copy(checkout_additional_fields = additionalFields))

                val isLoggedIn = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                    .getBoolean("isLoggedIn", false)
                // There are three outcomes: registration when isProcessing is set and the user is
                // logged out, submitOrder when isSaving is set and the user is logged in, and
                // otherwise the order step. For example, isProcessing with a logged-in user falls
                // through to the later checks.
                if (fragment.isProcessing && !isLoggedIn) {
                    // The account is made from the checkout's billing address and its password
                    // field; the login it answers goes on through the fragment's observers.
                    val billing = ApiData.getLocalBillingData(context) ?: Billing()
                    // The password comes from the first billing field of type password, and is
                    // empty when there is none.
                    val password = data.checkout_billing_fields.orEmpty().firstOrNull { it.type == "password" }?.userInput.orEmpty()
                    val params = hashMapOf<String, Any>(
                        "email" to billing.email, "password" to password, "first_name" to billing.first_name,
                        "last_name" to billing.last_name, "register_type" to "0", "social_access_token" to "",
                        "social_id" to "", "phone" to billing.phone
                    )
                    val url = ApiData.getDefaultData(context).api_version_info?.api_ams_wc_register?.apiUrl.toString()
                    fragment.binding.progressBar.visibility = View.VISIBLE
                    // Launched in the presenter's viewModelScope, so the request is not tied to
                    // the fragment's view.
                    fragment.presenter.viewModelScope.launch { fragment.presenter.getRegisterUser(url, params) }
                } else if (fragment.isSaving && isLoggedIn) {
                    fragment.submitOrder()
                } else {
                    fragment.openOrderStep()
                }
            }
        }
    }

    /**
     * [saved] with the typed value of each field named [prefix] + key put under its key. Country and
     * state fields show names; the address keeps their codes.
     */
    private inline fun <reified T : Any> address(fields: List<CustomCheckoutField>?, prefix: String, saved: T, context: Context): T {
        val json = Gson().toJsonTree(saved).asJsonObject
        for (field in fields.orEmpty()) {
            val name = field.name.orEmpty()
            // Enabled fields with the prefix set the key that follows it, so billing_city sets
            // city; other fields are ignored.
            if (field.enabled && name.startsWith(prefix)) json.addProperty(name.removePrefix(prefix), field.userInput)
        }
        // The country value may be a country name or a code; both are matched.
        val countryText = json.get("country")?.asString
        val country = ApiData.getAllCountries(context).firstOrNull { it.name == countryText || it.code == countryText }
        if (country != null) {
            json.addProperty("country", country.code)
            // The state is converted only when it matches a state name of that country, and
            // otherwise stays as it was. With no matching country, neither value changes.
            country.states.firstOrNull { it.name == json.get("state")?.asString }?.let { json.addProperty("state", it.code) }
        }
        // The reified T lets the JSON be read back as the same class that was saved.
        return Gson().fromJson(json, T::class.java)
    }
}
