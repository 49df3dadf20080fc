package app.h.k.l.z.android.network.models.countries

/**
 * One state of a country: its code and display name.
 */
data class State(val code: String = "", val name: String = "")
