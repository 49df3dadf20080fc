/*
 * Gson type token for deserializing a list of country data items.
 */
package app.h.k.l.z.android.network

import app.h.k.l.z.android.network.models.countries.CountryDataItem

import com.google.gson.reflect.TypeToken

class GetAllCountriesType : TypeToken<ArrayList<CountryDataItem>>()
