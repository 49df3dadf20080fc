package supportchat

/**
 * Stand-in for the support chat service (its SDK is not served here): no agents are reached; a
 * conversation holds the service's greeting.
 */
object SupportChat {
    fun messages(): List<String> = listOf("Support: Hello! How can we help you today?")
}
