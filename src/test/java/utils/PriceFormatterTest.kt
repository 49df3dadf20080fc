/*
 * Checks PriceFormatter.formatPrice against store settings built from key and value pairs.
 */
package utils

import app.h.k.l.z.android.network.models.settings.SettingsData
import app.h.k.l.z.android.network.models.settings.SettingsDataItem

import org.junit.Assert.assertEquals
import org.junit.Test

class PriceFormatterTest {
    private fun settings(vararg entries: Pair<String, String>) = SettingsData().apply {
        entries.forEach { add(SettingsDataItem(it.first, it.second)) }
    }

    @Test
    fun priceFollowsTheStoreSeparatorsDecimalsAndCurrencyPosition() {
        val euro = settings(
            "woocommerce_price_thousand_sep" to ".", "woocommerce_price_decimal_sep" to ",",
            "woocommerce_price_num_decimals" to "2", "woocommerce_currency_pos" to "right_space"
        )

        // 1234567.5 with two decimals becomes 1.234.567,50 with dots between thousands, and
        // right_space puts the symbol after a space.
        assertEquals("1.234.567,50 €", PriceFormatter.formatPrice("1234567.5", euro, "€"))
        // With only the decimal count set, the expected text has comma thousands and the symbol on
        // the left. The leading $ in the input is accepted, and 1234.5 rounds to 1,235.
        assertEquals("\$1,235", PriceFormatter.formatPrice("$1234.5", settings("woocommerce_price_num_decimals" to "0"), "$"))
        assertEquals("", PriceFormatter.formatPrice("", euro, "€"))
    }
}
