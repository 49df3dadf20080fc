package app.h.k.l.z.android.network.response

/**
 * One page of the account's apps: a status code and the apps.
 */
data class AllAppsResponse(val code: Int? = null, val data: List<AllAppsItem?> = emptyList())

/**
 * One app of the account: ids, client credentials, image and website technology.
 */
data class AllAppsItem(
    val id: String? = null,
    val app_name: String? = null,
    val client_id: String? = null,
    val client_secret: String? = null,
    val image: String? = null,
    val website_technology: Int? = null
)
