/*
 * Predicate that is true for a country whose code equals the shared ref's element, read again on
 * every call.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.countries.CountryDataItem
import kotlin.jvm.internal.Ref

class CountryCodeMatcher2(
    private val codeRef: Ref.ObjectRef<String>
) : (CountryDataItem) -> Boolean {

    override fun invoke(country: CountryDataItem): Boolean {
        return country.code == codeRef.element
    }
}
