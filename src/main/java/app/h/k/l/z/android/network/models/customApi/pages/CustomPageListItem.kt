package app.h.k.l.z.android.network.models.customApi.pages

/** One entry of a custom pages list: its name, id, parent id and link. */
data class CustomPageListItem(
    val name: String = "",
    val id: Int = 0,
    val parent: Int = 0,
    val link: String? = null
)
