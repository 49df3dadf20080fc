/*
 * The app configuration parsed as one tree: DefaultData is the root, Theme and ApiVersionInfo hang
 * from it, and the small types below model nested JSON objects for account settings, plugins, file
 * locations and multisite stores. Nearly every field is nullable with a null default, so absent
 * keys parse to null.
 */
package app.h.k.l.z.android.network.models.defaultData

/** The app's configuration from the store server: theme, endpoint URLs, account settings and connected stores. */
data class DefaultData(
    val theme: Theme? = null,
    var api_version_info: ApiVersionInfo? = null,
    val api_v2_status: Int? = null,
    val api_v1_baseurl: String? = null,
    val api_v2_baseurl: String? = null,
    val service: Int? = null,
    val store_authorization: Int? = null,
    val ams_users_can_register: Boolean = false,
    val account_settings: List<AccountSetting>? = null,
    val currency_symbol: String? = null,
    val app_name: String = "",
    val site_url: String? = null,
    val aws_url: String? = null,
    val user_id: Int? = null,
    val app_id: Int? = null,
    val aws_directory: AwsDirectory? = null,
    val active_plugins: List<ActivePlugin> = emptyList(),
    val multisite_connected_stores: List<ConnectedStore>? = null
)

/**
 * Each account setting is an id and value string pair rather than a named field.
 */
data class AccountSetting(val id: String? = null, val value: String? = null)

data class ActivePlugin(val plugin: String? = null)

data class AwsDirectory(
    val loginRegister: LoginRegisterDirectory? = null,
    val icons: IconsDirectory? = null,
    val countriesFlagUrl: CountriesFlagUrl? = null,
    val appIcon: AppIconDirectory? = null
)

data class LoginRegisterDirectory(val loginBackground: LoginBackground? = null, val loginLogo: LoginLogo? = null)

data class LoginBackground(val background: String? = null)

data class LoginLogo(val logo: String? = null)

data class IconsDirectory(val flaticon: String? = null)

data class CountriesFlagUrl(val flag_url: String? = null)

data class AppIconDirectory(val display: String? = null)

/**
 * One store of a multisite setup: its credentials, country, URL and Int switches for what the
 * store picker shows, such as icon, name, flag, country name and site URL.
 */
data class ConnectedStore(
    val client_id: String? = null,
    val client_secret: String? = null,
    val country_iso: String = "",
    val country_name: String? = null,
    val app_name: String? = null,
    private val is_parent: Boolean = false,
    val show_app_icon: Int? = null,
    val show_app_name: Int? = null,
    val show_country_flag: Int? = null,
    val show_country_name: Int? = null,
    val show_site_url: Int? = null,
    val store_url: String = "",
    val user_id: Int? = null,
    val app_id: Int? = null,
    val app_icon_image: String? = null
) {
    // is_parent is private, so this function is how other code reads whether the store is the
    // parent.
    fun is_parent(): Boolean = is_parent
}
