/*
 * Gson type token for deserializing a list of dashboard Value items.
 */
package app.h.k.l.z.android.network

import app.h.k.l.z.android.network.models.asyncDashboard.Value

import com.google.gson.reflect.TypeToken

class GetMorePagesDataType : TypeToken<ArrayList<Value>>()
