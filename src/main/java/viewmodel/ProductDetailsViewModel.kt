/*
 * Keeps the state of one product screen: the product, its variation results and the user's chosen
 * attributes. init stores the product and turns each variation into an attribute-to-option map.
 * getVariationAttributes strips non-variation attributes from the product, and
 * collectSelectedOptions checks that each remaining one has a real choice. relatedProducts pages
 * related items from a source built from searchQuery, selectedAttributes, defaultData and
 * listener. product must be set by init before any attribute method runs.
 */
package viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.api.Result
import app.data.ProductDetailsRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.asyncDashboard.Attribute
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.reviews.ReviewData
import app.h.k.l.z.android.network.models.rewards.RewardsData
import app.h.k.l.z.android.network.models.variations.VariationsData
import app.listener.ListViewModel
import app.paging.RelatedProductPagingSource
import java.util.ArrayList
import java.util.HashMap

class ProductDetailsViewModel(val repository: ProductDetailsRepository) : ViewModel() {

    val productLiveData = MutableLiveData<Result<Value>>()
    /**
     * Set by init; check isProductInitialized before reading it, since reading it unset throws.
     */
    lateinit var product: Value
    val variationsLiveData = MutableLiveData<Result<VariationsData>>()
    val variationsListLiveData = MutableLiveData<Result<ArrayList<Value>>>()
    val reviewsLiveData = MutableLiveData<Result<ReviewData>>()
    val rewardsLiveData = MutableLiveData<Result<RewardsData>>()
    var defaultData: DefaultData? = null
    var selectedVariationKey: String? = null
    lateinit var listener: ListViewModel
    var searchQuery:String = ""
    var selectedAttributes : HashMap<String,Any> = HashMap()
    val variationOptions=ArrayList<HashMap<String, Any>>()
    val variationPairs=ArrayList<Pair<String, String>>()
    /**
     * Each new paging source reads the current searchQuery and selectedAttributes, so defaultData
     * must be non-null and listener set before pages load; the flow is cached in viewModelScope.
     */
    val relatedProducts = Pager(
        config = PagingConfig(pageSize = 6, enablePlaceholders = false),
        pagingSourceFactory = { RelatedProductPagingSource(repository,searchQuery,selectedAttributes, defaultData!!,listener) }
    ).flow.cachedIn(viewModelScope)
    fun isProductInitialized() = ::product.isInitialized

    /**
     * Sets product and rebuilds variationOptions from its variations: one map per variation, of
     * attribute name to option plus "ID" to the variation id. Then runs onReady.
     */
    fun init(product: Value, variations: VariationsData, onReady: () -> Unit) {
        this.product = product
        variationOptions.clear()
        variations.forEach { variation ->
            val options = HashMap<String, Any>()
            options["ID"] = variation.id
            // A variation with id 42 and Color [Red, Blue] gives {ID=42, Color=Red}; an attribute
            // with no options maps to an empty string.
            variation.attributes?.forEach { options[it.name.toString()] = it.options.firstOrNull().orEmpty() }
            variationOptions.add(options)
        }
        onReady()
    }

    /**
     * The chosen values as "name:value", the form cart lines keep them in.
     */
    fun getSelectedAttributes() = variationPairs.map { "${it.first}:${it.second}" }

    fun collectSelectedOptions(context: Context): Triple<Boolean, String,ArrayList<Pair<String, String>>> {
        val selectedOptions: ArrayList<Pair<String, String>> = ArrayList()
        var allValid = true
        val attributes=getVariationAttributes()
        // The first attribute whose value is the choose-option placeholder, matched ignoring case,
        // or is null or empty.
        val firstMissingOrDefault=attributes.find { it.defaultSelectedValue.equals(context.getString(R.string.choose_option_), ignoreCase = true) || it.defaultSelectedValue.isNullOrEmpty() }
        if (firstMissingOrDefault==null){
            attributes.forEach {
                selectedOptions.add(Pair(it.name.toString(), it.defaultSelectedValue!!))
            }
        }else{
            allValid=false
        }
        // Returns (false, that attribute's name, empty list) when one is unchosen, else (true, "",
        // every name/value pair); no attributes gives (true, "", []).
        return Triple(allValid,if (firstMissingOrDefault==null) "" else firstMissingOrDefault.name.toString(),selectedOptions)
    }
    fun getVariationAttributes():ArrayList<Attribute>{
        // Mutates product.attributes in place, so non-variation attributes are gone from the
        // product after this call.
        val attributeListWithVariation=product.attributes
        if (!attributeListWithVariation.isNullOrEmpty()){
            var i = 0
            // the index only advances when nothing was removed at it
            while (i < attributeListWithVariation.size){
                if (!attributeListWithVariation[i].variation){
                    attributeListWithVariation.remove(attributeListWithVariation[i])
                    continue
                }
                i++
            }
        }
        // Returns the product's own list, or a fresh empty one when it is null or ends up empty.
        return if (!attributeListWithVariation.isNullOrEmpty())
            attributeListWithVariation
        else
            ArrayList<Attribute>()
    }
}
