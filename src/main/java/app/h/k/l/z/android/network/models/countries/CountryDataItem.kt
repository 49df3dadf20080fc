package app.h.k.l.z.android.network.models.countries

/**
 * One country: its code, display name and states.
 */
data class CountryDataItem(val code: String = "", val name: String = "", val states: List<State> = emptyList())
