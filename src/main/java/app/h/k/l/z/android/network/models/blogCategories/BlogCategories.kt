package app.h.k.l.z.android.network.models.blogCategories

/** All blog categories of the site. */
class BlogCategories : ArrayList<BlogCategoriesItem>()

/** One blog category: its name, term id and parent term id. */
data class BlogCategoriesItem(
    val name: String = "",
    val term_id: Int = 0,
    val parent: Int = 0
)
