package app.h.k.l.z.android.network.models.asyncDashboard

/** One dashboard section: whether it is on, its place, what it lists, its label, items and style. */
data class DashboardDataItem(
    val enable: Int = 0,
    val position: Int = 0,
    val item_type: String? = null,
    val label: String? = null,
    val value: List<Value>? = null,
    val style: Style = Style()
)
