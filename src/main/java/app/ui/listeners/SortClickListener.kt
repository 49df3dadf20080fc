/*
 * For id 3, sets the fragment's view style to "list", saves it under blogViewType, and rebuilds
 * the views with it.
 */
package app.ui.listeners

import android.view.View

import app.ui.fragments.BlogListFragment

/**
 * id picks the button and the class target must have: 3 is the blog list's list-mode button
 * (BlogListFragment), which shows the posts as a list and saves that choice.
 */
class SortClickListener(val target: Any?, val id: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (id) {
            3 -> {
                val blogListFragment = target as BlogListFragment
                blogListFragment.viewStyle = "list"
                // Mode 0 is MODE_PRIVATE, on the same preferences file the checkout reads the
                // login state from.
                val editor = blogListFragment.requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", 0).edit()
                editor.putString("blogViewType", blogListFragment.viewStyle)
                editor.apply()
                // Called after viewStyle is set, so the rebuild uses list mode.
                blogListFragment.setupViews()
            }
        }
    }
}
