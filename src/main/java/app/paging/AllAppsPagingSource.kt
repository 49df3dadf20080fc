/*
 * Loads the all-apps list for the Paging library one page at a time, twenty apps per request,
 * filtered by the search text. Each load builds a criteria map from the page key and calls the
 * repository on the IO dispatcher. If the HTTP call succeeds and the body reports code 200, each
 * entry is mapped into an AppItem. If the HTTP call fails, or the body reports code 401, the
 * session listener's logout runs before an error result is returned.
 */
package app.paging

import app.h.k.l.z.android.network.response.AllAppsResponse
import app.listeners.LogoutListener
import app.items.AppItem
import app.data.MyAppsRepository
import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import utils.PriceFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*Paging Source class that provides paging for All Apps section*/
class AllAppsPagingSource(
    private val repository: MyAppsRepository,
    private val search : String,
    private val session: LogoutListener
): PagingSource<Int, AppItem>(){

    /**
     * The anchor position is ignored, so every refresh reloads from page 1 rather than near the
     * visible items.
     */
    override fun getRefreshKey(state: PagingState<Int, AppItem>): Int? {
        return 1
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AppItem> {
        try {
            // A null key means the initial load, which starts at page 1.
            val pageNumber = params.key ?: 1

            // The limit of 20 must match the size test in nextKey below, because a page with fewer
            // than 20 entries ends paging.
            val criteria = hashMapOf<String, Any?>(
                "page" to pageNumber,
                "limit" to 20,
                "search_field" to search,
                "product" to "woocommerce"
            )

            // Any exception from this call is caught below and returned as LoadResult.Error.
            val result = withContext(Dispatchers.IO){
                repository.getAllApps(criteria)
            }

            if(result.isSuccessful){
                // A null body or a null code matches neither branch, so the load reaches the
                // generic error without logging out.
                if((result.body() as AllAppsResponse?)?.code != null && (result.body() as AllAppsResponse?)?.code == 200){
                    val appsList = arrayListOf<AppItem>()
                    var data = (result.body() as AllAppsResponse?)?.data ?: emptyList()

                    val appResults = mutableListOf<AppItem>()
                    if(data.isNotEmpty()){

                        for(item in data){
                            val appItem = AppItem()
                            appItem.name = item!!.app_name
                            appItem.id = item!!.id
                            appItem.clientId = item!!.client_id
                            appItem.clientSecret = item!!.client_secret
                            appItem.image = item!!.image
                            val currency = PriceFormatter.currency

                            // Codes 2 to 5 map to fixed labels, and any other value, including 1,
                            // gives Unspecified.
                            appItem.technology = when(item!!.website_technology){
                                2 -> "Web to App"
                                3 -> "Custom App"
                                4 -> "WordPress App"
                                5 -> "WooCommerce App"
                                else -> "Unspecified"
                            }

                            appResults.add(appItem)
                        }
                    }

                    appsList.addAll(appResults)

                    // For example, page 3 with 20 entries gives prevKey 2 and nextKey 4, while
                    // page 1 with 7 entries gives null for both keys.
                    return LoadResult.Page(
                        data = appsList,
                        prevKey = if (pageNumber == 1) null else pageNumber - 1,
                        nextKey = if ((result.body() as AllAppsResponse).data.isNotEmpty() && (result.body() as AllAppsResponse).data.size >= 20) pageNumber + 1 else null
                    )

                } else if((result.body() as AllAppsResponse?)?.code == 401){
                    session.logout()
                }
            }else{
                session.logout()
            }

            // This is reached after either logout path and after any body code other than 200 or
            // 401.
            return LoadResult.Error(Exception("Null Pointer"))
        } catch (e: Exception) {
            return LoadResult.Error(e)
        }
    }
}
