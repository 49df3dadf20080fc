package app.h.k.l.z.android.network.models.postDetailResponse

/** One blog post with its content, author and terms, as shown on the post screen. */
data class PostDetailResponseItem(
    val link: String = "",
    val title: Title = Title(),
    val date: String = "",
    val sticky: Boolean = false,
    val featured_image_src: String? = null,
    val content: Content? = null,
    val _embedded: Embedded? = null
)

/** A post title as the server renders it (may hold HTML). */
data class Title(val rendered: String = "")

/** A post body as the server renders it (HTML). */
data class Content(val rendered: String? = null)

/** Objects the server embeds in a post (with _embed): authors and term groups. */
data class Embedded(
    val author: List<Author>? = null,
    val wp_term: List<List<WpTerm>>? = null
)

/** An embedded post author. */
data class Author(
    val name: String = "",
    val avatar_urls: AvatarUrls? = null
)

/** An author's avatar image URLs by size. */
data class AvatarUrls(val image96: String = "")

/** A category or tag attached to a post. */
data class WpTerm(
    val id: Int = 0,
    val name: String = "",
    val taxonomy: String = ""
)
