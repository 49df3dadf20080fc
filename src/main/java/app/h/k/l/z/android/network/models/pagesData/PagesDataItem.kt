package app.h.k.l.z.android.network.models.pagesData

/** One page in the pages list: its id, parent page id, link and title. */
data class PagesDataItem(
    val id: Int = 0,
    val link: String? = null,
    val parent: Int? = null,
    val title: Title? = null
)
