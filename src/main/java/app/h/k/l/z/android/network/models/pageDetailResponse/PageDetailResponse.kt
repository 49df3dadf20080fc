package app.h.k.l.z.android.network.models.pageDetailResponse

/** The page-detail reply: a list holding the requested page. */
class PageDetailResponse : ArrayList<PageDetailResponseItem>()

/** One page with its link, title and content. */
data class PageDetailResponseItem(
    val link: String = "",
    val title: Title = Title(),
    val content: Content = Content()
)

/** A page title as the server renders it (may hold HTML). */
data class Title(val rendered: String = "")

/** A page body as the server renders it (HTML). */
data class Content(val rendered: String = "")
