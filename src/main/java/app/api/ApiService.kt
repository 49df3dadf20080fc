/*
 * Declares the Retrofit endpoints the app calls, as suspend functions that each map one HTTP
 * request to a typed model. Nearly every method takes its target through @Url, so the caller
 * builds the address for each call; only the last two carry fixed relative paths. Every method
 * takes a header map that is added to that single request, so the caller must supply
 * authentication or site headers each time. Request bodies and responses go into and out of the
 * model classes through whichever converter the Retrofit instance was built with.
 */
package app.api

import app.h.k.l.z.android.network.models.adminLogout.EmptyClass
import app.h.k.l.z.android.network.models.asyncDashboard.DashboardData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.authCookies.AuthCookiesData
import app.h.k.l.z.android.network.models.blogCategories.BlogCategories
import app.h.k.l.z.android.network.models.cart.CouponModelElement
import app.h.k.l.z.android.network.models.changePassword.ChangePasswordData
import app.h.k.l.z.android.network.models.checkoutFields.CheckoutFieldData
import app.h.k.l.z.android.network.models.countries.CountryData
import app.h.k.l.z.android.network.models.customApi.pages.CustomPageList
import app.h.k.l.z.android.network.models.customApi.webview.CustomApiWebview
import app.h.k.l.z.android.network.models.customMenu.CustomMenu
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.filterSort.FilterResponse
import app.h.k.l.z.android.network.models.forgotPassword.ForgotPasswordData
import app.h.k.l.z.android.network.models.initData.InitData
import app.h.k.l.z.android.network.models.login.LoginData
import app.h.k.l.z.android.network.models.login.VerifyUserData
import app.h.k.l.z.android.network.models.order.CreateOrderResponse
import app.h.k.l.z.android.network.models.order.GetOrderDetails
import app.h.k.l.z.android.network.models.pageDetailResponse.PageDetailResponse
import app.h.k.l.z.android.network.models.pagesData.PagesData
import app.h.k.l.z.android.network.models.payments.PaymentMethodResponse
import app.h.k.l.z.android.network.models.postDetailResponse.PostDetailResponse
import app.h.k.l.z.android.network.models.postDetailResponse.PostDetailResponseItem
import app.h.k.l.z.android.network.models.postsData.PostsData
import app.h.k.l.z.android.network.models.productCategory.ProductCategoryResponse
import app.h.k.l.z.android.network.models.reviewRating.ReviewRatingData
import app.h.k.l.z.android.network.models.reviews.ReviewData
import app.h.k.l.z.android.network.models.rewards.EffectiveRewardsDiscountModel
import app.h.k.l.z.android.network.models.rewards.RewardDiscountModel
import app.h.k.l.z.android.network.models.rewards.RewardsData
import app.h.k.l.z.android.network.models.settings.SettingsData
import app.h.k.l.z.android.network.models.shipping.ShippingMethodModel
import app.h.k.l.z.android.network.models.shipping.ShippingMethodResponse
import app.h.k.l.z.android.network.models.submitReview.SubmitReviewData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import app.h.k.l.z.android.network.models.variations.VariationsData
import app.h.k.l.z.android.network.response.AllAppsResponse
import retrofit2.Response

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Retrofit creates the implementation at runtime. A suspend method that returns a model type
 * throws on a non-2xx status or a transport failure rather than returning, so callers must catch
 * exceptions to see the error.
 */
interface ApiService {

    @GET
    suspend fun getSettings(@Url url: String, @HeaderMap headerMap: Map<String, String>): SettingsData

    @GET
    suspend fun getInit(@Url url: String, @HeaderMap headerMap: Map<String, String>): InitData

    /**
     * Each map entry is turned into a string, URL-encoded and appended as name=value, so paging
     * and filter values travel here rather than inside the URL string.
     */
    @GET
    suspend fun getPosts(
        @Url url: String, @HeaderMap headerMap: Map<String, String>,
        @QueryMap queryMap: HashMap<String, Any>
    ): PostsData

    /**
     * Has the same request shape as getPosts; despite its name, the map is encoded as ordinary
     * query parameters like any other query map.
     */
    @GET
    suspend fun getPostsFiltered(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap categories: HashMap<String, Any>
    ): PostsData

    @GET
    suspend fun getPages(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap queryMap: HashMap<String, Any>
    ): PagesData

    /**
     * The response is a bare JSON array, so the return type is a list of Value rather than a
     * wrapper object.
     */
    @GET
    suspend fun getValues(@Url url: String, @HeaderMap headerMap: Map<String, String>): ArrayList<Value>

    /**
     * The converter serializes the body map as the request's body object, with one field per
     * entry.
     */
    @POST
    suspend fun postVerifyUser(
        @Url url: String, @HeaderMap headerMap: Map<String, String>,
        @Body body: Map<String, String>
    ): VerifyUserData

    @POST
    suspend fun postLogin(
        @Url url: String, @HeaderMap headerMap: Map<String, String>,
        @Body body: Map<String, String>
    ): LoginData

    @POST
    suspend fun postSignIn(
        @Url url: String, @HeaderMap headerMap: Map<String, String>,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): LoginData

    /**
     * Uses the same body form as postSignIn, so the profile update can mix string values with
     * numbers or nested maps.
     */
    @POST
    suspend fun postUserProfile(
        @Url url: String, @HeaderMap headerMap: Map<String, String>,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): UserProfileData

    @GET
    suspend fun getUserProfile(
        @Url url: String, @HeaderMap headerMap: Map<String, String>
    ): UserProfileData

    /**
     * Sends a DELETE to the caller's URL and still parses the response body as a profile object.
     */
    @DELETE
    suspend fun deleteUserProfile(
        @Url url: String, @HeaderMap headerMap: Map<String, String>
    ): UserProfileData

    @GET
    suspend fun getBlogCategories(
        @Url url: String, @HeaderMap headerMap: Map<String, String>
    ): BlogCategories

    @POST
    suspend fun postForgotPassword(
        @Url url: String, @HeaderMap headerMap: Map<String, String>,
        @Body body: Map<String, String>
    ): ForgotPasswordData

    @POST
    suspend fun postChangePassword(
        @Url url: String, @HeaderMap headerMap: Map<String, String>,
        @Body body: Map<String, String>
    ): ChangePasswordData

    @GET
    suspend fun getFilters(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): List<FilterResponse>

    /**
     * Query values are limited to strings here, while the other query maps accept Any and rely on
     * conversion to a string.
     */
    @GET
    suspend fun getPageDetail(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap queryMap: HashMap<String, @JvmSuppressWildcards String>
    ): PageDetailResponse

    @GET
    suspend fun getPostDetail(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap queryMap: HashMap<String, Any>
    ): PostDetailResponse

    /**
     * Parses a single PostDetailResponseItem rather than a PostDetailResponse, and sends no query
     * parameters.
     */
    @GET
    suspend fun getPostDetailItem(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): PostDetailResponseItem

    /**
     * Parameter order does not matter to Retrofit; the annotations alone decide that qMap becomes
     * query parameters and headerMap becomes headers.
     */
    @GET
    suspend fun getReviews(
        @Url url: String, @QueryMap qMap: HashMap<String, Any>,
        @HeaderMap headerMap: Map<String, String>
    ): ReviewData

    @POST
    suspend fun postReview(
        @Url url: String, @Body body: HashMap<String, Any>,
        @HeaderMap headerMap: Map<String, String>
    ): SubmitReviewData

    /**
     * Query values are typed Int, so only numeric parameters can be passed, and each is written
     * out in decimal.
     */
    @GET
    suspend fun getReviewRating(
        @Url url: String, @QueryMap qMap: HashMap<String, Int>,
        @HeaderMap headerMap: Map<String, String>
    ): ReviewRatingData

    @GET
    suspend fun getDefaultData(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): DefaultData

    @GET
    suspend fun getCountries(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): CountryData

    @GET
    suspend fun getRelatedProducts(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): ArrayList<Value>

    @GET
    suspend fun getValue(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): Value

    @GET
    suspend fun getCheckoutFields(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): CheckoutFieldData

    @GET
    suspend fun getProductCategories(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): List<ProductCategoryResponse>

    @GET
    suspend fun getRewards(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): RewardsData

    @GET
    suspend fun getDashboard(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): DashboardData

    /**
     * The order map becomes the request body as it stands; HashMap is invariant, so unlike the Map
     * bodies above it needs no wildcard suppression.
     */
    @POST
    suspend fun postOrder(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>,
        @Body order: HashMap<String, Any>
    ): CreateOrderResponse

    /**
     * Parses a JSON array of orders with the same CreateOrderResponse model that postOrder returns
     * for one created order.
     */
    @GET
    suspend fun getOrders(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap orderQueries: HashMap<String, Any>
    ): List<CreateOrderResponse>

    /**
     * The result is declared as Any, so callers receive whatever the converter builds for an
     * untyped response and must inspect it themselves.
     */
    @POST
    suspend fun postOrderDetails(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>,
        @Body details: GetOrderDetails
    ): Any

    @GET
    suspend fun getValueList(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>,
        @QueryMap queryMap: HashMap<String, Any>
    ): List<Value>

    @GET
    suspend fun getCoupons(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): List<CouponModelElement>

    @GET
    suspend fun getVariations(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): VariationsData

    /**
     * Sends a typed ShippingMethodModel as the body, not a map, and expects a JSON array of
     * shipping method responses.
     */
    @POST
    suspend fun postShippingMethods(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>,
        @Body order: ShippingMethodModel
    ): List<ShippingMethodResponse>

    /**
     * The menu type is appended to the URL as the menu_name query parameter.
     */
    @GET
    suspend fun getCustomMenu(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>,
        @Query("menu_name") menuType: String
    ): CustomMenu

    @GET
    suspend fun getCustomApiWebview(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): CustomApiWebview

    @GET
    suspend fun getCustomPages(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): CustomPageList

    @GET
    suspend fun getAuthCookies(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): AuthCookiesData

    @GET
    suspend fun getPaymentMethods(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>
    ): List<PaymentMethodResponse>

    /**
     * Sends the effective rewards model as the body and parses a list of reward discount entries.
     */
    @POST
    suspend fun postRewardDiscounts(
        @Url url: String,
        @HeaderMap headerMap: Map<String, String>,
        @Body effRewards: EffectiveRewardsDiscountModel
    ): List<RewardDiscountModel>

    /**
     * Unlike the methods above, this path is fixed and resolved against the Retrofit base URL, so
     * the call only reaches the right API if that base URL points at it.
     */
    @POST("user/logout")
    suspend fun logout(@HeaderMap headerMap: Map<String, String>): EmptyClass

    /**
     * Wrapping the result in Response means a non-2xx status is returned rather than thrown, so
     * the caller must check isSuccessful and read the body or errorBody itself.
     */
    @POST("user/user-app")
    suspend fun postUserApp(
        @HeaderMap headerMap: Map<String, String>,
        @Body body: HashMap<String, Any>
    ): Response<AllAppsResponse>
}
