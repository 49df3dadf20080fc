/*
 * Opens the page for a dashboard Value. A CMS web-view setting decides the target. With the
 * setting on, a CustomWebViewFragment gets the item's link. Otherwise a PostDetailFragment gets
 * the id and rendered title. The chosen fragment, with its Bundle arguments, goes to the dashboard
 * fragment's openFragment.
 */
package app.ui.fragments

import android.os.Bundle
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.viewmodel.BaseFragment

class OpenPageAction(
    private val fragment: DashboardFragment
) : Function1<Value, Unit> {

    override fun invoke(item: Value) {
        val webViewFlag: Int? = fragment.defaultData
            .theme
            ?.app_settings
            ?.cms_settings
            ?.enable_web_view_interface_bool
            ?.toInt()

        // webViewFlag!! throws when the setting is absent; 1 opens item.link in CustomWebViewFragment,
        // and any other value opens PostDetailFragment.
        val pageFragment: BaseFragment<*, *, *> = if (webViewFlag!! == 1) {
            CustomWebViewFragment().also {
                val args = Bundle()
                args.putString("url", item.link)
                it.arguments = args
            }
        } else {
            PostDetailFragment().also {
                val args = Bundle()
                // The id is stored as a string, so the receiver must read it with getString.
                args.putString("pageId", item.id.toString())
                args.putString("pageTitle", item.title.rendered)
                it.arguments = args
            }
        }
        fragment.openFragment(pageFragment)
    }
}
