package app.items

/**
 * One app of the account in the my-apps list: ids, client credentials, image and technology label.
 */
data class AppItem(
    var id: String? = null,
    var name: String? = null,
    var clientId: String? = null,
    var clientSecret: String? = null,
    var image: String? = null,
    var technology: String = ""
)
