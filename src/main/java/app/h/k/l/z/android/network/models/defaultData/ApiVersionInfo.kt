/*
 * Holds one endpoint entry per server call, each property named exactly as its JSON key. Every
 * entry is nullable with a null default, so an entry the server leaves out parses to null instead
 * of failing the whole object.
 */
package app.h.k.l.z.android.network.models.defaultData

/** The store server's endpoint URLs, one entry per call the app makes. */
data class ApiVersionInfo(
    val api_ams_wc_delete_user: ApiEndpoint? = null,
    val api_ams_wc_get_all_blog_categories: ApiEndpoint? = null,
    val api_ams_wc_get_all_categories: ApiEndpoint? = null,
    val api_ams_wc_get_all_settings: ApiEndpoint? = null,
    val api_ams_wc_get_async_dashboard: ApiEndpoint? = null,
    val api_ams_wc_get_checkout_fields: ApiEndpoint? = null,
    val api_ams_wc_get_countries: ApiEndpoint? = null,
    val api_ams_wc_get_coupon: ApiEndpoint? = null,
    val api_ams_wc_get_custom_posts: ApiEndpoint? = null,
    val api_ams_wc_get_menu: ApiEndpoint? = null,
    val api_ams_wc_get_orders: ApiEndpoint? = null,
    val api_ams_wc_get_pages: ApiEndpoint? = null,
    val api_ams_wc_get_payment_gateways: ApiEndpoint? = null,
    val api_ams_wc_get_pr_effective_discount: ApiEndpoint? = null,
    val api_ams_wc_get_pr_settings: ApiEndpoint? = null,
    val api_ams_wc_get_product_attributes_and_terms: ApiEndpoint? = null,
    val api_ams_wc_get_product_details: ApiEndpoint? = null,
    val api_ams_wc_get_product_reviews: ApiEndpoint? = null,
    val api_ams_wc_get_product_reviews_star_ratings: ApiEndpoint? = null,
    val api_ams_wc_get_products: ApiEndpoint? = null,
    val api_ams_wc_get_search_products: ApiEndpoint? = null,
    val api_ams_wc_get_user_auth_cookies: ApiEndpoint? = null,
    val api_ams_wc_get_user_profile: ApiEndpoint? = null,
    val api_ams_wc_login: ApiEndpoint? = null,
    val api_ams_wc_post_product_reviews: ApiEndpoint? = null,
    val api_ams_wc_post_send_password_reset_link: ApiEndpoint? = null,
    val api_ams_wc_post_user_profile_change_password: ApiEndpoint? = null,
    val api_ams_wc_register: ApiEndpoint? = null,
    val api_ams_wc_verify_user: ApiEndpoint? = null
)

/**
 * Wraps a single URL; apiUrl can be null even when the entry exists, so a caller must handle both
 * a null ApiEndpoint and a null apiUrl.
 */
data class ApiEndpoint(val apiUrl: String? = null)
