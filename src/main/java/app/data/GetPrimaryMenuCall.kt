package app.data

/** The primary side-menu call. */
class GetPrimaryMenuCall(
    private val repository: MenuRepository,
    private val endpoint: String,
    private val menuName: String
) {
    /**
     * menuName is the comma-separated list of menu ids, sent as the menu_name query.
     */
    suspend fun call() = repository.api.getCustomMenu(
        endpoint,
        repository.headers(),
        menuName
    )
}
