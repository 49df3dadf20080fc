package app.h.k.l.z.android.network.models.postsData

/** One blog post in a posts list. */
data class PostsDataItem(
    val id: Int = 0,
    val title: Title = Title(),
    val excerpt: Excerpt? = null,
    val date: String = "",
    val featured_image_src: String? = null,
    val source_url: String? = null,
    val sticky: Boolean = false,
    val link: String = "",
    val _embedded: Embedded? = null
)

/** A post title as the server renders it (may hold HTML). */
data class Title(val rendered: String? = null)

/** A post excerpt as the server renders it (HTML). */
data class Excerpt(val rendered: String? = null)

/** Objects the server embeds in a post (with _embed). */
data class Embedded(val author: List<Author>? = null)

/** An embedded post author. */
data class Author(val name: String? = null)
