/*
 * Keeps the cart screen's request results as LiveData, each typed as a Result of its model, so
 * views can observe them; loadCartRewards fills rewardsData and loadCartCountry fills countryData,
 * both through this model's repository.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.CartRepository
import app.h.k.l.z.android.network.models.countries.CountryData
import app.h.k.l.z.android.network.models.rewards.RewardsData
import app.h.k.l.z.android.network.models.shipping.ShippingMethodResponse

class CartViewModel(
    val repository: CartRepository
) : ViewModel() {

    /**
     * Each holds null until the cart loaders in this package set it.
     */
    val rewardsData = MutableLiveData<Result<RewardsData>>()
    val countryData = MutableLiveData<Result<CountryData>>()
    val shippingMethodsResult = MutableLiveData<Result<List<ShippingMethodResponse>>>()

}
