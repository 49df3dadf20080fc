/*
 * Checkout field definitions as the server sends them, with the user's typed text kept in
 * userInput; getCustomField turns one definition into the label, prefilled value and input kind
 * the form shows.
 */
package app.h.k.l.z.android.network.models.checkoutFields

import android.content.Context

import app.h.k.l.z.android.network.models.userProfile.Billing
import app.h.k.l.z.android.network.models.userProfile.Shipping

import com.google.gson.Gson

/**
 * One checkout field definition (key, label, type, options, whether it must be filled), plus what
 * the user typed into it.
 */
data class CustomCheckoutField(
    val name: String? = null,
    val label: String? = null,
    val type: String? = null,
    val placeholder: String? = null,
    val options: ArrayList<String>? = null,
    val enabled: Boolean = false,
    val required: Boolean = false,
    var userInput: String = ""
) {
    /**
     * Renamed on the JVM because the var userInput already compiles to a setUserInput setter.
     */
    @JvmName("putUserInput")
    fun setUserInput(userInput: String) {
        this.userInput = userInput
    }

    /**
     * The field as shown: its label, the value saved under its key ("billing_city" reads
     * billing.city) and its input kind ("password", "email", "number" for a phone, else type).
     */
    fun getCustomField(context: Context, billing: Billing? = null, shipping: Shipping? = null): CustomField {
        val key = name.orEmpty()
        val address: Any? = when {
            key.startsWith("billing_") -> billing
            key.startsWith("shipping_") -> shipping
            else -> null
        }
        val saved = address?.let {
            // Gson turns the address into a JSON object, and the key after its first underscore
            // names the field, so "billing_address_1" reads "address_1"; a missing field leaves
            // the value empty.
            Gson().toJsonTree(it).asJsonObject.get(key.substringAfter("_"))?.asString
        }
        // Checked in order, so a password type wins over an email or phone key.
        val fieldType = when {
            type == "password" -> "password"
            key.endsWith("email") -> "email"
            key.endsWith("phone") -> "number"
            else -> type.orEmpty()
        }
        return CustomField(label.orEmpty(), saved.orEmpty(), fieldType)
    }
}

/**
 * A checkout field as the form shows it: label, prefilled value and input kind.
 */
data class CustomField(val fieldName: String = "", val fieldText: String = "", val fieldType: String = "")
