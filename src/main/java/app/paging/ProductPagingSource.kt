/*
 * Loads pages of products for a Paging 3 list, turning each product from the repository into a
 * ListItem that carries store theme settings, formatted prices, a label and cart state. load works
 * out the page number, writes per_page and page into the shared queryMap, and reads the cart once.
 * It then fetches the products and maps them in order. After mapping, it hands the raw products,
 * the built items and an empty flag to the view model, then returns a page whose keys step by one.
 * A repository failure or a thrown exception becomes LoadResult.Error after the empty state is
 * set.
 */
package app.paging

import android.content.Context
import android.text.Html
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.api.Result
import app.data.FilterPresenter
import app.exceptions.SessionException
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.models.ListItem
import app.listener.ListViewModel
import utils.PriceFormatter

/**
 * Pages are keyed by a 1-based page number. queryMap is written on every load, so the caller's map
 * keeps the page and page size last requested.
 */
class ProductPagingSource(private val repository: FilterPresenter, val apiUrl: String, val queryMap: HashMap<String, Any>, private val defaultData: DefaultData?, private val viewModel: ListViewModel?, private val webViewEnabled: Boolean) : PagingSource<Int, ListItem>() {
    override fun getRefreshKey(state: PagingState<Int, ListItem>): Int? {
        // A refresh always restarts from page 1, whatever the current scroll position.
        return 1
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ListItem> {
        try {
            // A null key means the initial load, which starts at page 1.
            val position: Int = if (params.key != null) {
                params.key!!
            } else {
                1
            }
            // The page size is fixed at 20, and the same 20 decides below whether another page
            // exists.
            queryMap["per_page"] = 20
            queryMap["page"] = position
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }
            // The cart is read once per page and matched to each product by id further down.
            val productsCart = ApiData.getCartProducts(viewModel!!.getContextPair().second as Context)
            when (val result = repository.fetchProducts(apiUrl, queryMap)) {
                is Result.Success -> {
                    // Each Value in the success list becomes one ListItem, in the same order.
                    val response = result.value as List<Value>
                    val tempListItems = ArrayList<ListItem>()
                    val pageItems = ArrayList<ListItem>()
                    for (item in response) {
                        val listItem = ListItem()
                        listItem.setName(item.name)
                        if (item.images != null && item.images!!.isNotEmpty()) {
                            listItem.setImageUrl(item.images!![0].medium)
                        }
                        // -1 marks an unknown stock quantity. An outofstock status then overrides
                        // any quantity, so stock_quantity 5 with status outofstock ends as 0.
                        if (item.stock_quantity != null) listItem.setStockQuantity(item.stock_quantity!!)
                        else
                            listItem.setStockQuantity(-1)
                        if (item.stock_status == "outofstock")
                            listItem.setStockQuantity(0)
                        listItem.setFeatured(item.featured)
                        listItem.type = item.type
                        listItem.variations = item.variations
                        listItem.setRatingCount(item.rating_count)
                        listItem.setAverageRating(item.average_rating!!)
                        listItem.setOnSale(item.on_sale)
                        listItem.setId(item.id.toString())
                        // The web view interface is on only when the setting equals 1; a missing
                        // setting counts as 0.
                        listItem.setWebViewInterface((defaultData!!.theme?.app_settings?.product_settings?.enable_web_view_interface_bool ?: 0) == 1)
                        // All medium image URLs are collected; the first one was also set as the
                        // main image above.
                        if (item.images != null) for (image in item.images!!) {
                            listItem.getImageList().add(image.medium)
                        }

                        // A setting the store does not send leaves the item's default.
                        if (item.on_sale) {
                            // The badge is shown only when the setting is present and equals 1.
                            if (defaultData.theme?.app_settings?.product_settings?.enable_discount_badge != null)
                                if (defaultData.theme?.app_settings?.product_settings?.enable_discount_badge!! == 1) {
                                    listItem.enableDiscountBadge()
                                    // The discount percentage is cut to a whole number by toInt
                                    // before it is stored as text.
                                    listItem.discountPercentage = item.ams_product_discount_percentage.toInt().toString()
                                    // Without a background colour object, the plain colour strings
                                    // are used for both background and text.
                                    if (defaultData.theme?.app_settings?.product_settings?.discount_badge_bg_colour_object == null) {
                                        listItem.setDiscountBadgeBgColour(defaultData.theme?.app_settings?.product_settings?.discount_badge_bg_colour!!)
                                        listItem.setDiscountBadgeTextColour(defaultData.theme?.app_settings?.product_settings?.discount_badge_text_colour!!)
                                    } else {
                                        // Prefer the first colour of the colour objects, else the plain colour strings
                                        if (!defaultData.theme?.app_settings?.product_settings?.discount_badge_bg_colour_object?.app_data?.colors?.isEmpty()!!) {
                                            listItem.setDiscountBadgeBgColour(defaultData.theme?.app_settings?.product_settings?.discount_badge_bg_colour_object?.app_data?.colors?.get(
                                                0
                                            )?.hex!!)
                                            listItem.setDiscountBadgeTextColour(defaultData.theme?.app_settings?.product_settings?.discount_badge_text_colour_object?.app_data?.colors?.get(
                                                0
                                            )?.hex!!)
                                        } else {
                                            listItem.setDiscountBadgeBgColour(defaultData.theme?.app_settings?.product_settings?.discount_badge_bg_colour!!)
                                            listItem.setDiscountBadgeTextColour(defaultData.theme?.app_settings?.product_settings?.discount_badge_text_colour!!)
                                        }
                                    }
                                }
                        }

                        // The out-of-stock flag is applied only when the store sends it.
                        if (defaultData.theme?.app_settings?.product_settings?.show_out_of_stock_bool != null)
                            listItem.setShowOutOfStock(defaultData.theme?.app_settings?.product_settings?.show_out_of_stock_bool!!)
                        // The pair's first value is used as the regular price and its second as
                        // the current price.
                        val priceAll = PriceFormatter.getPrices(item, defaultData)
                        // The currency symbol is decoded from HTML and removed from the raw price
                        // strings, so price and regularPrice keep only the amount text.
                        listItem.price = priceAll.second.replace(Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString(), "")
                        listItem.regularPrice = priceAll.first.replace(Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString(), "")

                        val price = PriceFormatter.getPrices(item, defaultData)

                        if (ApiData.instance == null) {
                            ApiData.instance = ApiData()
                        }
                        // The settings data supplies the formatting rules that formatPrice applies
                        // to both prices.
                        val productPriceObject = ApiData.getSettingsData(viewModel.getContextPair().second as Context)

                        val convertedRegularPrice = PriceFormatter.formatPrice(
                            price.first, productPriceObject!!, Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString())

                        val convertedPrice = PriceFormatter.formatPrice(
                            price.second, productPriceObject, Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString())

                        // A null or empty formatted price falls back to "0.0", so the item always
                        // has some displayable text.
                        if (convertedPrice.isNullOrEmpty()) {
                            listItem.setFormattedPrice("0.0")
                        } else {
                            listItem.setFormattedPrice(convertedPrice)
                        }

                        if (convertedRegularPrice.isNullOrEmpty()) {
                            listItem.setFormattedRegularPrice("0.0")
                        } else {
                            listItem.setFormattedRegularPrice(convertedRegularPrice)
                        }

                        // getProductLabel returns a pair: first is the label text, second is
                        // whether the label is visible.
                        listItem.setLabel(PriceFormatter.getProductLabel(viewModel.getContextPair().second as Context, item, viewModel.getContextPair().first as String).first!!)
                        listItem.setLabelVisible(PriceFormatter.getProductLabel(viewModel.getContextPair().second as Context, item, viewModel.getContextPair().first as String).second)

                        if (defaultData.theme?.app_settings?.product_settings?.show_discount_percentage_bool != null)
                            listItem.setShowDiscountPercentage(defaultData.theme?.app_settings?.product_settings?.show_discount_percentage_bool!!)
                        listItem.setWebViewEnabled(webViewEnabled)
                        // Add to cart and center crop are on only for a setting of exactly 1.
                        // Shape and ratio are stored as text, so a missing setting becomes the
                        // string "null".
                        listItem.setShowAddToCart(defaultData.theme?.app_settings?.product_settings?.show_add_to_cart_on_listing_page == 1)
                        listItem.setCenterCrop(defaultData.theme?.app_settings?.product_settings?.show_center_crop_images_on_listing_page == 1)
                        listItem.setImageShape(defaultData.theme?.app_settings?.product_settings?.image_shape_on_listing_page.toString())
                        listItem.setImageRatio(defaultData.theme?.app_settings?.product_settings?.image_ratio_on_listing_page.toString())
                        val productID = item.id
                        // This is the index of the cart entry with the same id, or -1 when the
                        // product is not in the cart. For example, with cart [A, B] and the item
                        // B, the index is 1 and B's quantity is used.
                        var quantity = productsCart.indexOfFirst { it.id == productID }
                        listItem.setInCart(quantity >= 0)
                        if (quantity >= 0) {
                            listItem.setCartQuantity(productsCart[quantity].quantity.toInt())
                        } else {
                            listItem.setCartQuantity(0)
                        }

                        tempListItems.add(listItem)
                    }


                    pageItems.addAll(tempListItems)

                    val productItemsNextKey: Int

                    // An empty response keeps the current key and raises the empty flag. The flag
                    // is set for each page, so an empty later page also sets it.
                    if (response.isEmpty()) {
                        productItemsNextKey = position
                        viewModel.setEmptyState(true)
                    } else {
                        viewModel.setEmptyState(false)
                        productItemsNextKey = position + 1
                    }

                    // The view model receives only this page's raw products and items, not the
                    // whole list so far.
                    viewModel.setProducts(response)
                    viewModel.setListItems(pageItems)

                    // prevKey is null on page 1. nextKey is null when fewer than 20 products came
                    // back, which ends paging. For example, page 3 with 20 products gives nextKey
                    // 4, while page 3 with 12 products gives null.
                    return LoadResult.Page(
                        data = pageItems, prevKey = if (position == 1) {
                            null
                        } else {
                            position - 1
                        }, nextKey = if (response.isEmpty()) null else if (response.size >= 20) {
                            productItemsNextKey
                        } else {
                            null
                        }
                    )

                }
                is Result.Failure -> {
                    viewModel.setEmptyState(true)
                    // A network failure is reported as SessionException; any other failure becomes
                    // a generic exception with a retry message.
                    return LoadResult.Error(if (result.isNetworkError) SessionException() else Exception("Please try again later"))
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown while fetching or mapping, including failed null assertions above,
            // end the load as an Error after the empty state is set.
            viewModel!!.setEmptyState(true)
            e.printStackTrace()
            return LoadResult.Error(e)
        }
    }
}
