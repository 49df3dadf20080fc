package config

/**
 * Where the app reaches its store server. baseUrl is a setting: the start points it at the
 * store before the first call; the v1/v2 roots come from the init data.
 */
object AppConfig {
    var baseUrl: String = System.getProperty("store.baseUrl") ?: ""
    var apiV1BaseUrl: String = ""
    var apiV2BaseUrl: String = ""
    var apiV2Enabled: Boolean = false
}
