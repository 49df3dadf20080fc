/*
 * Plain LiveData holders for a product detail screen: quantity, loading and added flags, image
 * details, an image list paired with a string, and a message.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.h.k.l.z.android.network.models.productDetail.ProductDetailsImageModel

class ProductDetailViewModel : ViewModel() {
    val quantity = MutableLiveData<Int>()
    val loading = MutableLiveData<Boolean>()
    val imageDetails = MutableLiveData<ProductDetailsImageModel>()
    val added = MutableLiveData<Boolean>()
    val images = MutableLiveData<Pair<List<String>, String>>()
    val message = MutableLiveData<String>()
}
