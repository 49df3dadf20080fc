package pagelist

/**
 * One node of a category or page tree as the lists show it; children hold the next level.
 */
data class CategoryChild(
    var title: String? = null,
    var id: String? = null,
    var parent: String? = null,
    var parentId: String? = null,
    var children: List<CategoryChild>? = null
)
