/*
 * Mutable, process-wide client credentials, read and replaced through the two fields.
 */
package config

/**
 * The client id and secret of the store the app runs against (a multi-site app switches them
 * when the user picks another store).
 */
object ClientConfig {
    var clientId: String = ""
    var clientSecret: String = ""
}
