package app.listeners

/**
 * Told by the my-apps paging source when the server no longer accepts the session.
 */
interface LogoutListener {
    fun logout()
}
