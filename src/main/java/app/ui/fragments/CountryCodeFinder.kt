/*
 * Predicate that matches a country item whose code equals the shared reference's current value,
 * read again on each call.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.countries.CountryDataItem
import kotlin.jvm.internal.Ref

class CountryCodeFinder(private val nameKey: Ref.ObjectRef<String>) : (CountryDataItem) -> Boolean {
    override fun invoke(item: CountryDataItem): Boolean {
        return item.code == nameKey.element
    }
}
