package viewmodel

/** Constants of the view models. */
object Const {
    /** Items per page of the paged lists; the my-apps source asks the store for 20 at a time. */
    const val DEFAULT_PAGE_SIZE = 20
}
