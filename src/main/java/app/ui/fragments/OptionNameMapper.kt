/*
 * Maps each MultipleOptionData to its name through a delegated lambda.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.MultipleOptionData

object OptionNameMapper : (MultipleOptionData) -> Any? by ({ it.name })
