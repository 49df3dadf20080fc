package app.h.k.l.z.android.network.models.asyncDashboard

/**
 * One product attribute with its options; defaultSelectedValue holds the option chosen on the
 * product screen.
 */
data class Attribute(
    val name: String? = null,
    val options: List<String> = emptyList(),
    val visible: Boolean = false,
    val variation: Boolean = false,
    var defaultSelectedValue: String = ""
)
