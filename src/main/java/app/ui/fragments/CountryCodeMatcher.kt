/*
 * Predicate that matches a country item whose code equals the string fixed at construction.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.countries.CountryDataItem

class CountryCodeMatcher(private val countryCode: String) : (CountryDataItem) -> Boolean {
    override fun invoke(item: CountryDataItem): Boolean {
        return item.code == countryCode
    }
}
