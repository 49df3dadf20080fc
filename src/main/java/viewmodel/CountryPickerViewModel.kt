/*
 * Holds one observable string that the picker writes and the screen that opened it observes.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Carries the country (or option) picked in the country picker back to the screen that opened it. */
class CountryPickerViewModel : ViewModel() {
    val selectedCountry = MutableLiveData<String>()
}
