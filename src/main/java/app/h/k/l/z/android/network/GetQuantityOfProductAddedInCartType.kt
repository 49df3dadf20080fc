/*
 * Gson type token for deserializing a list of cart product items.
 */
package app.h.k.l.z.android.network

import app.h.k.l.z.android.network.models.cart.CartProductItem

import com.google.gson.reflect.TypeToken

class GetQuantityOfProductAddedInCartType : TypeToken<ArrayList<CartProductItem>>()
