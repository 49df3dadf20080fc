package app.h.k.l.z.android.network.models.productCategory

/** One top-level product category with its subcategory tree. */
data class ProductCategoryResponse(
    val name: String? = null,
    val term_id: Int = 0,
    val parent: Int = 0,
    val children: List<Children>? = null
)
