package mergemodel

/**
 * Stand-in for the UI library's merge-app entry (not served here): one store of the list, its
 * credentials and what of it the list shows (the show* flags are 1 to show).
 */
class MergeAppConfig {
    var clientId: String? = null
    var clientSecret: String? = null
    var appName: String? = null
    var countryIso: String? = null
    var countryName: String? = null
    var storeUrl: String? = null
    var imageUrl: String? = null
    var isParent: Boolean = false
    var showAppIcon: Int? = null
    var showAppName: Int? = null
    var showCountryFlag: Int? = null
    var showCountryName: Int? = null
    var showSiteUrl: Int? = null
}
