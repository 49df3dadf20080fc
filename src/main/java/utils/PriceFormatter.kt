/*
 * Stateless helpers, apart from currency and the two flags, that read store options by id through
 * setting() and fall back to WooCommerce's defaults when an id is missing. Prices go from
 * getPrices to formatPrice, priceDisplay combines the two, and getPriceDouble reads a formatted
 * price back. The Context overloads read saved data from ApiData on every call.
 */
package utils

import android.content.Context
import android.text.Html
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.settings.SettingsData
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Shows prices, stock and dates the way the store's settings ask: currency position, thousand and
 * decimal separators and number of decimals; stock text by the store's stock format.
 */
object PriceFormatter {

    /**
     * The currency symbol of the last price formatted.
     */
    var currency: String = ""
        /**
         * Only formatPrice writes it, on every call, even when the price text then fails to parse.
         */
        private set

    /**
     * Set where the cart changes outside the product list; the list reloads on its next cart
     * notice and clears it.
     */
    var pendingRefresh: Boolean = false

    /**
     * Where the side menu's icons are: the store's icon folder, with a folder per icon style.
     */
    val defaultIconPath: String
        get() = config.AppConfig.defaultData?.let { "${it.aws_url}/${it.user_id}/${it.app_id}/${it.aws_directory?.icons?.flaticon}/" }.orEmpty()
    /**
     * Each style folder sits under defaultIconPath; without saved default data, the base is empty
     * and the path is only the folder name.
     */
    val regularIconPath: String get() = "${defaultIconPath}regular/"
    val lightIconPath: String get() = "${defaultIconPath}light/"
    val boldIconPath: String get() = "${defaultIconPath}bold/"

    /**
     * Whether a checkout that has passed its additional fields goes on to its order (true) or back
     * to the cart.
     */
    var isEnabled: Boolean = true

    /**
     * (regular price, price to show) as the server sends them, without currency. The second is the
     * sale price while the product is on sale; a product without a regular price gives "" first.
     */
    fun getPrices(value: Value, defaultData: DefaultData): Pair<String, String> {
        val regular = value.regular_price.orEmpty()
        // The sale price is used only while on_sale is set and it is non-empty; otherwise price is
        // used, or regular when price is null. E.g. regular "10", on sale with sale_price "8",
        // gives ("10", "8").
        val shown = if (value.on_sale && !value.sale_price.isNullOrEmpty()) value.sale_price else value.price ?: regular
        return Pair(regular, shown.orEmpty())
    }

    /**
     * The amount with the store's separators and decimals and the currency where the store puts it
     * (woocommerce_currency_pos): "1234.5" gives "$1,234.50" by default. Text that is no number
     * gives "".
     */
    fun formatPrice(price: String, settings: SettingsData, currency: String): String {
        this.currency = currency
        // The currency is stripped first, so already formatted text like "$12" still parses; text
        // that is still no number returns "" early.
        val amount = price.replace(currency, "").trim().toDoubleOrNull() ?: return ""
        // Missing or non-numeric settings fall back to 2 decimals, "," and ".".
        val decimals = setting(settings, "woocommerce_price_num_decimals")?.toIntOrNull() ?: 2
        val thousandSep = setting(settings, "woocommerce_price_thousand_sep") ?: ","
        val decimalSep = setting(settings, "woocommerce_price_decimal_sep") ?: "."
        // Locale.ROOT keeps "." as the decimal point, so the split below works on any device; the
        // sign is dropped here and put back later. "1234.5" with 2 decimals gives "1234.50".
        val fixed = String.format(Locale.ROOT, "%.${decimals}f", Math.abs(amount))
        // Groups from the right: "1234" reversed is "4321", chunked into "432" and "1", joined as
        // "432,1" and reversed to "1,234". With 0 decimals there is no point, and the whole text
        // is used.
        val whole = fixed.substringBefore(".").reversed().chunked(3).joinToString(thousandSep).reversed()
        val number = (if (amount < 0) "-" else "") + whole + (if (decimals > 0) decimalSep + fixed.substringAfter(".") else "")
        // "right" gives "1,234.50$", the space variants add a space, and any other or missing
        // position puts the symbol on the left.
        return when (setting(settings, "woocommerce_currency_pos")) {
            "right" -> number + currency
            "left_space" -> "$currency $number"
            "right_space" -> "$number $currency"
            else -> currency + number
        }
    }

    /**
     * The amount of a price as formatPrice shows it: "$1,234.50" gives 1234.5. Text that is no
     * number gives 0.0.
     */
    fun getPriceDouble(price: String, settings: SettingsData, currency: String): Double {
        val thousandSep = setting(settings, "woocommerce_price_thousand_sep") ?: ","
        val decimalSep = setting(settings, "woocommerce_price_decimal_sep") ?: "."
        var amount = price.replace(currency, "").trim()
        // Thousand separators are removed before the decimal separator becomes ".": with "." and
        // ",", "1.234,50" becomes "1234,50" and then "1234.50". The reverse order would strip the
        // new point.
        if (thousandSep.isNotEmpty()) amount = amount.replace(thousandSep, "")
        return amount.replace(decimalSep, ".").toDoubleOrNull() ?: 0.0
    }

    /**
     * formatPrice with the settings and the decoded currency symbol saved in ApiData.
     */
    fun formatPrice(context: Context, price: String): String {
        // The saved symbol may hold HTML entities, so fromHtml decodes it to the symbol itself.
        val symbol = Html.fromHtml(ApiData.getDefaultData(context).currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString()
        return formatPrice(price, ApiData.getSettingsData(context) ?: SettingsData(), symbol)
    }

    /**
     * (stock text, in stock) by the store's stock format (woocommerce_stock_format): "" shows the
     * quantity ("12 in stock"), "low_amount" only a low one ("Only 2 left in stock"), "no_amount"
     * none ("In stock"). Out of stock gives ("Out of stock", false).
     */
    fun getProductLabel(context: Context, value: Value, format: String): Pair<String?, Boolean?> {
        val quantity = value.stock_quantity
        // Order matters: the stock status wins over any quantity; after it, a missing quantity or
        // "no_amount" gives plain in stock.
        return when {
            value.stock_status == "outofstock" -> Pair(context.getString(R.string.out_of_stock), false)
            value.stock_status == "onbackorder" -> Pair(context.getString(R.string.on_backorder), true)
            quantity == null || format == "no_amount" -> Pair(context.getString(R.string.in_stock), true)
            // The low-stock text shows only at LOW_STOCK_AMOUNT or fewer: with "low_amount",
            // quantity 5 gives in_stock and quantity 2 gives stock_low_quantity with 2.
            format == "low_amount" && quantity > LOW_STOCK_AMOUNT -> Pair(context.getString(R.string.in_stock), true)
            format == "low_amount" -> Pair(context.getString(R.string.stock_low_quantity, quantity), true)
            else -> Pair(context.getString(R.string.stock_quantity, quantity), true)
        }
    }

    /**
     * (price text, has a price): the formatted price to show, after the struck-out regular price
     * while on sale. No price gives ("", false).
     */
    @Suppress("UNUSED_PARAMETER")
    fun priceDisplay(context: Context, value: Value, cookies: String): Pair<String?, Boolean?> {
        val prices = getPrices(value, ApiData.getDefaultData(context))
        val shown = formatPrice(context, prices.second)
        if (shown.isEmpty()) return Pair("", false)
        val regular = formatPrice(context, prices.first)
        // The regular price is struck through with an HTML <s> tag, so the text needs HTML
        // rendering; equal prices or a missing regular price show a single price. E.g. regular
        // "10", sale "8" gives "<s>$10.00</s> $8.00" by default.
        return Pair(if (value.on_sale && regular.isNotEmpty() && regular != shown) "<s>$regular</s> $shown" else shown, true)
    }

    /**
     * getProductLabel's (stock text, in stock), with "in stock" as a plain Boolean.
     */
    fun getStockStatus(context: Context, value: Value, format: String): Pair<String?, Boolean> {
        val label = getProductLabel(context, value, format)
        // A null stock flag would count as out of stock; getProductLabel itself always gives true
        // or false.
        return Pair(label.first, label.second == true)
    }

    /**
     * (orderby, order) of the store's default catalog sorting (woocommerce_default_catalog_orderby):
     * "price" gives ("price", "asc"), "price-desc" ("price", "desc"), "menu_order" ("menu_order",
     * "asc"); date, popularity and rating sort newest or highest first.
     */
    fun getSortOrder(settings: SettingsData?): Pair<String, String> {
        // Null settings, or an empty or missing option, give ("menu_order", "asc"). Any other
        // value passes through descending, e.g. "date" gives ("date", "desc"), and "price_desc" is
        // read like "price-desc".
        return when (val orderBy = settings?.let { setting(it, "woocommerce_default_catalog_orderby") }) {
            null, "", "menu_order" -> Pair("menu_order", "asc")
            "price" -> Pair("price", "asc")
            "price-desc", "price_desc" -> Pair("price", "desc")
            else -> Pair(orderBy, "desc")
        }
    }

    /**
     * A server date ("2024-03-15T08:00:00") as "15 March, 2024"; other text comes back unchanged.
     */
    fun formatDate(date: String): String = try {
        // Parsed with Locale.ROOT but formatted with the device locale, so the month name follows
        // the device language; parse ignores text after the seconds, such as a zone suffix.
        SimpleDateFormat("d MMMM, yyyy", Locale.getDefault())
            .format(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).parse(date)!!)
    } catch (e: Exception) {
        date
    }

    /**
     * A sale badge's percentage (whole number), background and text colours, from the product's
     * discount and the store's badge colours (the colour object's first colour before the plain
     * hex).
     */
    fun discountBadge(value: Value, defaultData: DefaultData): Triple<String, String, String> {
        val settings = defaultData.theme?.app_settings?.product_settings
        // Takes the whole part of the value's text, without rounding: 25.7 gives "25".
        val percentage = value.ams_product_discount_percentage.toString().split(".")[0]
        val bgColor = settings?.discount_badge_bg_colour_object?.app_data?.colors?.firstOrNull()?.hex
            ?: settings?.discount_badge_bg_colour.orEmpty()
        val textColor = settings?.discount_badge_text_colour_object?.app_data?.colors?.firstOrNull()?.hex
            ?: settings?.discount_badge_text_colour.orEmpty()
        return Triple(percentage, bgColor, textColor)
    }

    /** Opens a social profile link in the browser; an empty link opens nothing. */
    fun openSocialLink(context: Context, url: String) {
        if (url.isEmpty()) return
        context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
            .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Whether an address has anything to show: one of its parts is not empty. */
    fun checkAddress(address1: String, address2: String, city: String, state: String, country: String, postcode: String): Boolean =
        listOf(address1, address2, city, state, country, postcode).any { it.isNotEmpty() }

    /** Whether the device has a connected network. */
    fun isOnline(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager)
            .activeNetworkInfo?.isConnected == true

    /** WooCommerce's default low-stock threshold. */
    private const val LOW_STOCK_AMOUNT = 2

    /**
     * SettingsData is searched as a list of id and value entries; the first matching id wins, and
     * its value is read as text, so numeric values become their string form.
     */
    private fun setting(settings: SettingsData, id: String): String? =
        settings.firstOrNull { it.id == id }?.value?.toString()
}
