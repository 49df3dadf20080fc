package app.h.k.l.z.android.network.models.filterSort

/** One product attribute offered as a filter, with its terms. */
data class FilterResponse(
    val id: String = "",
    val label: String = "",
    val values: List<FilterValue> = emptyList()
)

/** One term of a filter attribute. */
data class FilterValue(
    val term_id: Int = 0,
    val label: String = ""
)
