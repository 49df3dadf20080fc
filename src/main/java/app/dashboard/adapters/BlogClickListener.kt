/*
 * Lets one OnClickListener class serve several row kinds by choosing a branch with an integer
 * action and casting first and second to the types that branch expects.
 */
package app.dashboard.adapters

import android.view.View
import android.widget.ImageView

import app.h.k.l.z.android.network.models.asyncDashboard.Value

/**
 * A click dispatcher of list rows; action picks the branch and what first and second are. 0: a
 * dashboard blog category (first: the callback, second: the category), whose tap hands the
 * category's id and name to the callback. 2: a related-product card's cart area (first: its add
 * button), where a tap adds the product as the add button does while that button shows.
 */
class BlogClickListener(
    private val action: Int,
    private val first: Any,
    private val second: Any
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any other action does nothing. If action and arguments are mismatched, the casts throw
        // ClassCastException when the row is tapped.
        when (action) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val onBlogSelected = first as (String, String) -> Unit
                val category = second as Value
                // The id is passed as text, and a null name is passed as an empty string.
                onBlogSelected(category.id.toString(), category.name.orEmpty())
            }
            // The tap goes through only while the add button is visible.
            2 -> {
                val addButton = first as ImageView
                if (addButton.visibility == View.VISIBLE) addButton.performClick()
            }
        }
    }
}
