package app.h.k.l.z.android.network.models.countries

/**
 * The countries reply: a JSON array of countries with their states.
 */
class CountryData : ArrayList<CountryDataItem>()
