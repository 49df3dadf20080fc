/*
 * Function object that maps a MultipleOptionData to its name, which may be null.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.MultipleOptionData

object OptionNameMapper2 : (MultipleOptionData) -> String? {
    override fun invoke(option: MultipleOptionData): String? = option.name
}
