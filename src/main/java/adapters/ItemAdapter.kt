/*
 * Declares a RecyclerView holder that keeps, next to the row view, the two child views its click
 * handling needs, so binding code never looks them up.
 */
package adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * A list row with an action button: clickableView is the part the row's tap is forwarded to, and
 * actionButton is turned off when that part is hidden (ClickDispatcher, action 4).
 */
class ItemAdapter {
    class ItemHolder(itemView: View, val clickableView: View, val actionButton: View) : RecyclerView.ViewHolder(itemView)
}
