package app.exceptions

/**
 * A paged load that failed for want of a connection; the lists show their offline state for it.
 */
class SessionException(message: String? = null) : Exception(message)
