/*
 * Loads related products page by page, hands the raw product list to the view model, and maps each
 * product to a ListItem with prices, stock, discount badge and cart state. Before the request it
 * reads cookies and a Context from viewModel.getContextPair() and takes a snapshot of the cart
 * from ApiData. The store settings in defaultData choose the display flags. Pages hold 20
 * products. A network failure becomes a SessionException, and other failures clear the view
 * model's items.
 */
package app.paging

import android.content.Context
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.api.Result
import app.exceptions.SessionException
import app.data.ProductDetailsRepository
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.defaultData.ProductSettings
import app.listener.ListViewModel
import app.models.ListItem
import app.viewmodel.BasePresenter
import utils.PriceFormatter

class RelatedProductPagingSource(val repository: ProductDetailsRepository, private val apiUrl: String, private val queryMap: HashMap<String, Any>, private val defaultData: DefaultData, private val viewModel: ListViewModel) :
    PagingSource<Int, ListItem>() {

    /**
     * A refresh always restarts at page 1, whatever the current scroll position.
     */
    override fun getRefreshKey(state: PagingState<Int, ListItem>): Int? = 1

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ListItem> {
        try {
            val page: Int = params.key ?: 1
            queryMap["per_page"] = 20
            queryMap["page"] = page
            // The pair's second value must be a Context and its first a String. Otherwise the cast
            // throws, and the catch below returns the exception as an Error.
            val context = viewModel.getContextPair().second as Context
            val cookies = viewModel.getContextPair().first as String
            // This is fixed at false for every item on every page.
            val isCartLoaded = false
            // The cart is read once per page, so every product lookup below checks the same
            // snapshot.
            val cartItems = ApiData.instance.getCartProducts(context)

            return when (val response = BasePresenter.safeApiCall { repository.relatedProducts(apiUrl, queryMap) }) {
                is Result.Success -> {
                    val products: List<Value> = response.value
                    // The view model gets the raw list before mapping begins, so it is already set
                    // even if mapping a product later throws.
                    viewModel.setItems(products)

                    val settings: ProductSettings? = defaultData.theme?.app_settings?.product_settings
                    val productsArray = ArrayList<ListItem>()
                    products.forEach {
                        val product = ListItem()

                        product.title = it.name
                        if (!it.images.isNullOrEmpty()) {
                            product.image = it.images!![0].medium
                        }
                        product.stockQuantity = it.stock_quantity ?: 0
                        product.currencySymbol = defaultData.currency_symbol
                        product.featured = it.featured
                        product.type = it.type
                        product.variations = it.variations
                        product.ratingCount = it.rating_count
                        // Every product must carry an average rating. A null value throws here,
                        // and the whole page is returned as an Error.
                        product.averageRating = it.average_rating!!
                        product.onSale = it.on_sale
                        product.id = it.id.toString()

                        // A setting the store does not send leaves the item's default.
                        if (it.on_sale) {
                            if (settings?.enable_discount_badge != null)
                                if (settings?.enable_discount_badge!! == 1) {
                                    product.showDiscountBadge = true
                                    // Only the integer part of the percentage's string form is
                                    // kept. For example, 25.5 becomes "25.5" and then "25".
                                    product.discountPercentage = it.ams_product_discount_percentage.toString().split(".")[0]
                                    product.discountBadgeBgColour = settings?.discount_badge_bg_colour!!
                                    product.discountBadgeTextColour = settings?.discount_badge_text_colour!!
                                }
                        }
                        if (settings?.show_out_of_stock_bool != null)
                            product.showOutOfStock = settings?.show_out_of_stock_bool!!

                        val prices = PriceFormatter.getPrices(it, defaultData)
                        val regularPrice = PriceFormatter.formatPrice(context, prices.first)
                        // An empty formatted price is shown as "0.0" instead.
                        product.regularPrice = regularPrice.ifEmpty { "0.0" }
                        val salePrice = PriceFormatter.formatPrice(context, prices.second)
                        product.salePrice = salePrice.ifEmpty { "0.0" }

                        val hasPrice = PriceFormatter.priceDisplay(context, it, cookies)
                        // The first value of the pair must be non-null, or the page fails through
                        // the catch.
                        product.priceHtml = hasPrice.first!!
                        product.priceCheck = hasPrice.second

                        if (settings?.show_discount_percentage_bool != null)
                            product.showDiscountPercentage = settings?.show_discount_percentage_bool!!
                        product.isCartLoaded = isCartLoaded
                        product.centerCropImages = settings?.show_center_crop_images_on_listing_page == 1
                        // Converting a missing setting with toString yields the text "null".
                        product.imageShape = settings?.image_shape_on_listing_page.toString()
                        product.imageRatio = settings?.image_ratio_on_listing_page.toString()
                        // indexOfFirst returns -1 when the product is not in the cart. For
                        // example, a match at index 2 sets inCart to true and copies that entry's
                        // quantity.
                        val note = cartItems.indexOfFirst { item -> item.id == it.id }
                        product.inCart = note >= 0
                        if (note >= 0) {
                            product.cartQuantity = cartItems[note].quantity.toInt()
                        }

                        productsArray.add(product)
                    }

                    // Only a full page of 20 or more products gets a next key. A shorter page ends
                    // paging.
                    val nextPage = if (products.isNotEmpty() && products.size >= 20) {
                        page + 1
                    } else {
                        null
                    }

                    LoadResult.Page(
                        data = productsArray,
                        prevKey = if (page == 1) null else page - 1,
                        nextKey = nextPage
                    )
                }

                is Result.Failure -> {
                    // This return comes before setItems(null), so after a network error the view
                    // model keeps its previous items.
                    if (response.isNetworkError) return LoadResult.Error(SessionException())
                    viewModel.setItems(null)
                    LoadResult.Error(Exception("Please try again later"))
                }
            }
        } catch (e: Exception) {
            // Any failure while building the page, including the casts and null assertions above,
            // ends up here as an Error.
            e.printStackTrace()
            return LoadResult.Error(e)
        }
    }
}
