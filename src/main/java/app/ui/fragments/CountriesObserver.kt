/*
 * Acts only on a Success, whose value is written through ApiData using the fragment's context;
 * requireContext throws if the fragment has detached before the result arrives.
 */
package app.ui.fragments

import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.countries.CountryData

/**
 * Keeps the countries the profile screen fetched as the stored list of all countries (the
 * address screens read it); a failure keeps the stored list.
 */
class CountriesObserver(private val fragment: ProfileFragment) : Observer<Result<CountryData>> {
    override fun onChanged(value: Result<CountryData>) {
        if (value is Result.Success) {
            ApiData.saveAllCountries(fragment.requireContext(), value.value)
        }
    }
}
