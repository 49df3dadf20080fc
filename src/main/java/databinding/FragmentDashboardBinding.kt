/*
 * Inflates the dashboard layout, looks up each child view by id, and exposes the views as typed
 * fields, failing at once if any view is absent. inflate is the entry point. It inflates without
 * attaching, optionally adds the result to the parent, and runs every lookup through the generic
 * find helper. find's type parameter is inferred from the constructor slot each result fills. The
 * inflated root must be a LinearLayout or the cast throws.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.facebook.shimmer.ShimmerFrameLayout

/**
 * Binding of fragment_dashboard: title bar, ad views, pull-to-refresh over the loading shimmer,
 * the timeout image, the sections' container, the nested web views' container and the social
 * icons bar.
 */
class FragmentDashboardBinding(
    private val rootView: LinearLayout,
    val titleBar: AMSTitleBar,
    val llAdTop: LinearLayout,
    val llAdBottom: LinearLayout,
    val swipeRefreshLayout: SwipeRefreshLayout,
    val shimmerViewContainer: ShimmerFrameLayout,
    val ivTimeout: ImageView,
    val llContainer: LinearLayout,
    val fragmentContainer: LinearLayout,
    val llSocialIcons: LinearLayout,
    val ivFacebook: ImageView,
    val ivGoogle: ImageView,
    val ivLinkedin: ImageView,
    val ivInstagram: ImageView,
    val ivTwitter: ImageView,
    val ivPinterest: ImageView,
    val ivYoutube: ImageView,
    val ivTumblr: ImageView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentDashboardBinding {
            // Passing false keeps the inflater from attaching, so the view returned is the
            // inflated layout's own root rather than the parent; attaching is done by hand on the
            // next line.
            val view = inflater.inflate(R.layout.fragment_dashboard, parent, false)
            // When parent is null the safe call skips addView, so attachToParent then has no
            // effect.
            if (attachToParent) parent?.addView(view)
            return FragmentDashboardBinding(
                view as LinearLayout,
                find(view, R.id.title_bar),
                find(view, R.id.ll_ad_top),
                find(view, R.id.ll_ad_bottom),
                find(view, R.id.swipe_refresh_layout),
                find(view, R.id.shimmer_view_container),
                find(view, R.id.iv_timeout),
                find(view, R.id.ll_container),
                find(view, R.id.fragment_container),
                find(view, R.id.ll_social_icons),
                find(view, R.id.iv_facebook),
                find(view, R.id.iv_google),
                find(view, R.id.iv_linkedin),
                find(view, R.id.iv_instagram),
                find(view, R.id.iv_twitter),
                find(view, R.id.iv_pinterest),
                find(view, R.id.iv_youtube),
                find(view, R.id.iv_tumblr)
            )
        }

        /**
         * A missing id throws NullPointerException carrying the resource's full name in
         * package:type/entry form, so a layout that lacks any of these views fails during inflate
         * rather than later.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
