/*
 * Keeps the app's cached server data, cart and recently viewed products as JSON strings in the
 * private "CMS_SHARED_PREFERENCES" preferences file, using Gson to convert in both directions.
 * Save methods write through SharedPrefsHelper.saveString or an editor on that file. Every reader
 * opens the file directly and treats an empty string as "nothing saved". Cart methods share one
 * rule: the list is stored oldest first and shown newest first, so getCartProducts and
 * removeCartProduct must apply the same reversal for an index to mean the same item. The in-memory
 * fields live on whichever ApiData is used, and the companion's copy is the one all static-style
 * callers share.
 */
package app.h.k.l.z.android.network

import android.content.Context
import android.widget.Toast

import android.util.Log
import utils.SharedPrefsHelper

import app.h.k.l.z.android.network.models.asyncDashboard.DashboardData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.authCookies.AuthCookiesData
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.checkoutFields.CheckoutFieldData
import app.h.k.l.z.android.network.models.countries.CountryDataItem
import app.h.k.l.z.android.network.models.defaultData.AppMonetizationData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.login.LoginData
import app.h.k.l.z.android.network.models.settings.SettingsData
import app.h.k.l.z.android.network.models.shipping.ShippingMethodResponse
import app.h.k.l.z.android.network.models.userProfile.Billing
import app.h.k.l.z.android.network.models.userProfile.Shipping
import app.h.k.l.z.android.network.models.userProfile.UserProfileData

import pagelist.CategoryChild

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken


open class ApiData {

    /**
     * The companion is itself the shared instance, so ApiData.getX(ctx), ApiData.instance.getX(ctx)
     * and getInstance().getX(ctx) reach the same helpers.
     */
    companion object : ApiData() {

        /**
         * Because this is a var, reassigning it changes what getInstance returns, but calls
         * written as ApiData.getX still go to the companion itself.
         */
        @JvmField var instance: ApiData = this

        fun getInstance(): ApiData = instance
    }

        /**
         * Stored unparsed; getLoginData later parses this string into LoginData, so the caller
         * must pass JSON of that shape.
         */
        fun saveLoginData(context: Context, data: String) {
            SharedPrefsHelper.saveString(context, "login_data", data)
        }

        /**
         * Stored unparsed; getSettingsData parses it into SettingsData, so it must be JSON of that
         * shape.
         */
        fun saveSettingsData(context: Context, data: String) {
            SharedPrefsHelper.saveString(context, "settings_data", data)
        }

        /**
         * The list is serialized as a JSON array; nothing in this class reads the
         * "shipping_countries" key back.
         */
        fun saveShippingCountries(context: Context, data: ArrayList<CountryDataItem>) {
            val gson = Gson()
            val jsonData = gson.toJson(data)
            SharedPrefsHelper.saveString(context, "shipping_countries", jsonData)
        }

        /**
         * Stored unparsed and read back by getUserProfileData, which parses it as UserProfileData.
         */
        fun saveUserProfileData(context: Context, data: String) {
            SharedPrefsHelper.saveString(context, "user_profile_data", data)
        }

        /**
         * Gson serializes the elements by their runtime type, so a list of mixed element types is
         * written as is. Each search kind below keeps its own key.
         */
        fun saveCustomSearch(context: Context, arrayList: ArrayList<*>) {
            val gson = Gson()
            val jsonData: String = gson.toJson(arrayList)
            SharedPrefsHelper.saveString(context, "customSearch", jsonData)
        }

        /**
         * Read back by getLocalBillingData. A later save replaces the earlier one, because one key
         * holds one object.
         */
        fun saveLocalBillingData(context: Context, data: Billing) {
            val gson = Gson()
            val jsonData: String = gson.toJson(data)
            SharedPrefsHelper.saveString(context, "local_billing_data", jsonData)
        }

        fun saveLocalShippingData(context: Context, data: Shipping) {
            val gson = Gson()
            val jsonData: String = gson.toJson(data)
            SharedPrefsHelper.saveString(context, "local_shipping_data", jsonData)
        }


        fun savePageSearch(context: Context, arrayList: ArrayList<*>) {
            val gson = Gson()
            val jsonData: String = gson.toJson(arrayList)
            SharedPrefsHelper.saveString(context, "pageSearch", jsonData)
        }


        fun savePostSearch(context: Context, arrayList: ArrayList<*>) {
            val gson = Gson()
            val jsonData: String = gson.toJson(arrayList)
            SharedPrefsHelper.saveString(context, "postSearch", jsonData)
        }


        fun saveProductSearch(context: Context, arrayList: ArrayList<*>) {
            val gson = Gson()
            val jsonData: String = gson.toJson(arrayList)
            SharedPrefsHelper.saveString(context, "productSearch", jsonData)
        }

        /**
         * Merges the item into the stored cart. An entry with the same name, id and attributes has
         * its quantity increased. Otherwise the item is appended, so the stored list runs from
         * oldest to newest.
         */
        fun addCartProduct(context: Context, item: CartProductItem) {
            val gson = Gson()
            val savedCartProducts: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("cart_products", "").toString()

            // An empty value means no cart has been saved yet, so the else branch starts a
            // one-item list instead of parsing.
            if (savedCartProducts.isNotEmpty()) {
                // Check if it already exists
                val gsonList: ArrayList<CartProductItem> = try {
                    gson.fromJson(
                        savedCartProducts,
                        object : TypeToken<ArrayList<CartProductItem>>() {}.type
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Stored JSON that cannot be parsed counts as an empty cart, and the write
                    // below then replaces the old contents with just this item.
                    ArrayList()
                }

                // All three fields must be equal, so the same product with different attributes
                // becomes a separate cart line.
                val matchedIndex = gsonList
                    .indexOfFirst {
                        it.name == item.name &&
                                it.id == item.id &&
                                (it.attributes == item.attributes)
                    }

                if (matchedIndex >= 0) {
                    // Quantities are strings that are summed as integers; stored "2" plus added
                    // "3" gives "5". A non-numeric quantity makes toInt throw before anything is
                    // written.
                    gsonList[matchedIndex].quantity =
                        (gsonList[matchedIndex].quantity.toInt() + item.quantity.toInt()).toString()

                    // A merged line takes the prices of the newly added item, so the most recent
                    // add decides the price shown.
                    gsonList[matchedIndex].price = item.price
                    gsonList[matchedIndex].oldPrice = item.oldPrice
                } else {
                    // New lines go at the end of the stored list, and getCartProducts reverses the
                    // list, so the newest line appears first.
                    gsonList.add(item)
                }

                val jsonData: String = gson.toJson(gsonList)
                val editor = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
                editor.putString("cart_products", jsonData)
                editor.apply()
            } else {
                val gsonList: ArrayList<CartProductItem> = ArrayList()
                gsonList.add(item)

                val jsonData: String = gson.toJson(gsonList)
                SharedPrefsHelper.saveString(context, "cart_products", jsonData)
            }
        }


        /**
         * Removes only the cart key. The other cached data in the file stays.
         */
        fun clearCartProducts(context: Context) {
            context.getSharedPreferences(
                "CMS_SHARED_PREFERENCES",
                Context.MODE_PRIVATE
            ).edit().remove("cart_products").apply()
        }

        /**
         * Returns null when nothing is saved. Malformed stored JSON makes Gson throw here, because
         * this reader has no try.
         */
        fun getAppMonetizationData(context: Context): AppMonetizationData? {
            val savedData: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("app_monetization_data", "").toString()

            if (savedData.isNotEmpty()) {
                val gson = Gson()
                return gson.fromJson(savedData, AppMonetizationData::class.java)
            } else {
                return null
            }
        }


        /**
         * Returns an empty list when nothing is saved, so callers never receive null from the
         * empty case.
         */
        fun getBillingCountries(context: Context): List<CountryDataItem> {
            val savedCountryData: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("billing_countries", "").toString()
            val gson = Gson()

            return if (savedCountryData.isNotEmpty()) {
                gson.fromJson(
                    savedCountryData,
                    object : TypeToken<ArrayList<CountryDataItem>>() {}.type
                )
            } else {
                ArrayList()
            }
        }


        fun getAllCountries(context: Context): List<CountryDataItem> {
            val savedCountryData: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("all_countries", "").toString()

            val gson = Gson()
            return if (savedCountryData.isNotEmpty()) {
                gson.fromJson(
                    savedCountryData,
                    object : TypeToken<ArrayList<CountryDataItem>>() {}.type
                )
            } else {
                ArrayList()
            }
        }


        /**
         * No empty-string guard is applied here: Gson returns null for empty input, so an unsaved
         * value, or one cleared by saveAuthCookies, yields null.
         */
        fun getAuthCookies(context: Context): AuthCookiesData? {
            val jsonData: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("auth_cookies", "").toString()

            val gson = Gson()
            return gson.fromJson(jsonData, AuthCookiesData::class.java)
        }

        /**
         * Unlike most readers, this one turns corrupt JSON into an empty cart instead of throwing.
         */
        fun getCartProducts(context: Context): ArrayList<CartProductItem> {
            val gson = Gson()
            val savedCartProducts: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("cart_products", "").toString()

            val gsonList: ArrayList<CartProductItem> = if (savedCartProducts.isNotEmpty()) {
                try {
                    gson.fromJson(
                        savedCartProducts,
                        object : TypeToken<ArrayList<CartProductItem>>() {}.type
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    ArrayList()
                }
            } else {
                ArrayList()
            }

            // Lists of two or more items go through reversed() first, and removeCartProduct applies
            // the same step so that its index matches this order.
            return if (gsonList.isNotEmpty() && gsonList.size != 1)
                gsonList.reversed() as ArrayList<CartProductItem> else gsonList
        }


        fun getCategoryChildList(context: Context): List<CategoryChild> {
            val categoryChildrenData: String =
                context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                    .getString("category_child_list", "").toString()

            val gson = Gson()
            return if (categoryChildrenData.isNotEmpty()) {
                gson.fromJson(
                    categoryChildrenData,
                    object : TypeToken<ArrayList<CategoryChild>>() {}.type
                )
            } else {
                ArrayList()
            }
        }


        fun getDashboardData(context: Context): DashboardData? {
            val jsonData: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("dashboard_data", "").toString()

            return if (jsonData.isNotEmpty()) {
                val gson = Gson()
                gson.fromJson(jsonData, DashboardData::class.java)
            } else {
                null
            }
        }


        fun getDefaultData(context: Context): DefaultData {
            val jsonData: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("default_data", "").toString()
            // Nothing saved yet gives empty default data.
            if (jsonData.isEmpty()) return DefaultData()


            val gson = Gson()
            // Malformed stored JSON throws here. Only the empty case has a fallback.
            return gson.fromJson(jsonData, DefaultData::class.java)
        }


        fun getLocalBillingData(context: Context): Billing? {
            val jsonData: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("local_billing_data", "").toString()

            return if (jsonData.isNotEmpty()) {
                Gson().fromJson(jsonData, Billing::class.java)
            } else {
                null
            }
        }

        fun getLocalShippingData(context: Context): Shipping? {
            val jsonData: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("local_shipping_data", "").toString()

            return if (jsonData.isNotEmpty()) {
                Gson().fromJson(jsonData, Shipping::class.java)
            } else {
                null
            }
        }


        /**
         * With nothing saved, Gson gets an empty string and returns null, which matches the
         * nullable return type.
         */
        fun getLoginData(context: Context): LoginData? {
            val jsonData: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("login_data", "").toString()

            val gson = Gson()
            return gson.fromJson(jsonData, LoginData::class.java)
        }

        fun getRecentlyViewedProducts(context: Context): ArrayList<Value> {
            val gson = Gson()
            val savedJson = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("recently_viewed_products", "").toString()

            // Logs the whole raw JSON string under the "PRODUCTS" tag before parsing.
            Log.d("PRODUCTS", savedJson)
            // The order is the one addRecentlyViewedProduct keeps: the most recently viewed
            // product comes first.
            val savedProducts: ArrayList<Value> = if (savedJson.isNotEmpty()) {
                try {
                    gson.fromJson(
                        savedJson,
                        object : TypeToken<ArrayList<Value>>() {}.type
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    ArrayList()
                }
            } else {
                ArrayList()
            }

            return savedProducts
        }

        fun getSettingsData(context: Context): SettingsData? {
            val savedJson = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("settings_data", "").toString()

            if (savedJson.isEmpty()) {
                return null
            } else {
                val gson = Gson()
                return gson.fromJson(
                    savedJson,
                    SettingsData::class.java
                )
            }
        }

        fun getShippingMethodResponse(context: Context): ShippingMethodResponse? {
            val jsonData: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("shipping_method_response", "").toString()

            return if (jsonData.isNotEmpty()) {
                Gson().fromJson(jsonData, ShippingMethodResponse::class.java)
            } else {
                null
            }
        }

        /**
         * As with getLoginData, an unsaved value reaches Gson as an empty string and comes back as
         * null.
         */
        fun getUserProfileData(context: Context): UserProfileData? {
            val jsonData: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("user_profile_data", "").toString()

            val gson = Gson()
            return gson.fromJson(jsonData, UserProfileData::class.java)
        }


        /**
         * A null anywhere in the chain gives null, which is not equal to 1, so the method returns
         * false. Only a value equal to 1 enables the interface.
         */
        fun isWebViewInterfaceEnabled(data: DefaultData): Boolean {
            return data.theme?.app_settings?.post_settings
                ?.enable_web_view_interface_bool?.toInt() == 1
        }

        /**
         * index refers to the order returned by getCartProducts, because the same reversed() step runs
         * before removal. The list is then written back in its stored order.
         */
        fun removeCartProduct(index: Int, context: Context) {
            val gson = Gson()
            val savedCartProducts: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("cart_products", "").toString()

            // Parse failures become an empty list, so the removeAt below fails and shows the error
            // toast.
            var gsonList: ArrayList<CartProductItem> = try {
                gson.fromJson(
                    savedCartProducts,
                    object : TypeToken<ArrayList<CartProductItem>>() {}.type
                )
            } catch (e: Exception) {
                e.printStackTrace()
                ArrayList()
            }

            // Example: stored [A, B, C] becomes [C, B, A], the order getCartProducts returned, so
            // index 0 means C.
            gsonList = if (gsonList.isNotEmpty() && gsonList.size != 1) gsonList.reversed() as ArrayList<CartProductItem> else gsonList

            // An index outside the list only shows a toast. The list is still written back,
            // unchanged in content.
            try {
                gsonList.removeAt(index)
            } catch (e: Exception) {
                Toast.makeText(context, "Error removing product", Toast.LENGTH_SHORT).show()
                e.printStackTrace()
            }

            // Continuing the example, removing C leaves [B, A], which is reversed back to the
            // stored order [A, B]. A single remaining item needs no reversal.
            val jsonData: String = gson.toJson(if (gsonList.size > 1) gsonList.reversed() else gsonList)
            val editor = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
            editor.putString("cart_products", jsonData)
            editor.apply()
        }

        fun saveAuthCookies(context: Context, data: String) {
            // An empty string removes the key instead of storing "", so getAuthCookies then
            // returns null.
            if (data.isEmpty()) {
                context.getSharedPreferences(
                    "CMS_SHARED_PREFERENCES",
                    Context.MODE_PRIVATE
                ).edit().remove("auth_cookies").apply()
            } else {
                SharedPrefsHelper.saveString(context, "auth_cookies", data)
            }
        }

        fun saveBillingCountries(context: Context, data: ArrayList<CountryDataItem>) {
            val gson = Gson()
            val jsonData: String = gson.toJson(data)
            SharedPrefsHelper.saveString(context, "billing_countries", jsonData)
        }

        /**
         * Replaces the quantity instead of adding to it, and matches on id alone, so the first
         * line with that id changes even when several lines differ by attributes.
         */
        fun updateCartQuantity(context: Context, productId: Int, quantity: String): Boolean {
            val gson = Gson()
            val savedCartProducts: String = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("cart_products", "").toString()

            // No saved cart means there is nothing to update, and the caller gets false.
            if (savedCartProducts.isEmpty()) {
                Toast.makeText(context, "Error updating quantity", Toast.LENGTH_SHORT).show()
                return false
            }

            val gsonList: ArrayList<CartProductItem> = try {
                gson.fromJson(
                    savedCartProducts, object :
                        TypeToken<ArrayList<CartProductItem>>() {}.type
                )
            } catch (e: Exception) {
                e.printStackTrace()
                ArrayList()
            }

            // When no line has this id, the list is written back unchanged and the method still
            // returns true.
            val index = gsonList.indexOfFirst { it.id == productId }

            if (index >= 0) {
                gsonList[index].quantity = quantity
            }

            val jsonData: String = gson.toJson(gsonList)
            val editor = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
            editor.putString("cart_products", jsonData)
            editor.apply()
            return true
        }


        fun saveCheckoutFieldData(context: Context, checkoutFieldData: CheckoutFieldData) {
            val gson = Gson()
            val jsonData: String = gson.toJson(checkoutFieldData)
            SharedPrefsHelper.saveString(context, "checkout_fields_data", jsonData)
        }


        fun saveAllCountries(context: Context, data: List<CountryDataItem>) {
            val gson = Gson()
            val jsonData: String = gson.toJson(data)
            SharedPrefsHelper.saveString(context, "all_countries", jsonData)
        }


        fun saveDashboardData(context: Context, dashboardData: DashboardData) {
            val gson = Gson()
            val jsonData: String = gson.toJson(dashboardData)
            SharedPrefsHelper.saveString(context, "dashboard_data", jsonData)
        }

        fun saveDefaultData(context: Context, data: String) {
            SharedPrefsHelper.saveString(context, "default_data", data)
        }


    /**
     * Held in memory only. Nothing in this class saves or loads it, so it starts empty in every
     * new process.
     */
    var recentSearches = arrayListOf<String>()

    /**
     * Set by addRecentlyViewedProduct before any storage work, so it holds the last product even
     * if saving fails.
     */
    var lastViewedProduct: Pair<Value, String>? = null

    /**
     * Only declared here. Nothing in this class reads or sets it.
     */
    var isInitialized: Boolean = false

    /**
     * Only declared here and kept in memory. Nothing in this class persists it.
     */
    var shipToDifferentAddress: Boolean = false


    /**
     * Moves the product to the front of the stored recently viewed list. Any entry tied to it by
     * id or parent_id is removed first, so a product and its variants take only one place.
     */
    fun addRecentlyViewedProduct(context: Context, product: Value, attributes: String) {
        lastViewedProduct = product to attributes
        val gson = Gson()
        val savedJson = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
            .getString("recently_viewed_products", "").toString()

        // With nothing stored, the list starts as just this product.
        if (savedJson.isEmpty()) {
            val viewedProducts = ArrayList<Value>()
            viewedProducts.add(product)
            val jsonData = gson.toJson(viewedProducts)
            SharedPrefsHelper.saveString(context, "recently_viewed_products", jsonData)
        } else {
            // We have products already stored
            val itemType = object : TypeToken<ArrayList<Value>>() {}.type
            val savedProductsGson: ArrayList<Value> = try {
                // Unreadable stored JSON counts as an empty history, which is then replaced by the
                // single new product.
                gson.fromJson(savedJson, itemType)
            } catch (e: Exception) {
                e.printStackTrace()
                ArrayList<Value>()
            }

            // Walking the indices from the end means a removal shifts only entries that have
            // already been checked.
            for (i in savedProductsGson.indices.reversed()) {
                // Remove all the matching products because we'll be
                //  adding the new product at the 0th index of the list

                if (i < savedProductsGson.size) {

                    // Example: with stored [X (id 5), Y (id 7, parent_id 5)], viewing a product
                    // with id 5 removes both. Viewing Y's sibling with parent_id 5 removes X.
                    if (savedProductsGson[i].id == product.id || (savedProductsGson[i].parent_id == product.id) || savedProductsGson[i].id == product.parent_id) {
                        savedProductsGson.removeAt(i)
                    }
                }
            }

            // Inserting new product at the start of the list
            savedProductsGson.add(0, product)


            // Nothing here limits the length of the list, so it grows with each distinct product
            // viewed.
            val jsonData = gson.toJson(savedProductsGson)

            val editor = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
            editor.putString("recently_viewed_products", jsonData)
            editor.apply()
        }
    }
}
