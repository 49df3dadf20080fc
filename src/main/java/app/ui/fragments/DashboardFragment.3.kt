package app.ui.fragments

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.adapters.RecentBlogsAdapter
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.asyncDashboard.DashboardDataItem
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.viewmodel.BaseFragment
import app.config.AppConfig
import app.ui.title.TitleBarListener

import com.appmysite.baselibrary.composeview.AmsComposeView

class DashboardFragment : BaseFragment(), TitleBarListener, View.OnClickListener {
    
    lateinit var defaultData: DefaultData
    var parentLayout : RelativeLayout? = null
    
    /**
     * value.size = 0 || value = null -> Hide the layout
     */
    fun bindRecentBlogs(data: DashboardDataItem) {
        val layout = inflateSectionView(R.layout.layout_recent_blogs)
        val rlParent = layout.findViewById<RelativeLayout>(R.id.rl_parent)
        val acvBackground = layout.findViewById<AmsComposeView>(R.id.acv_recent_blog_background)
        val tvHeaderLabel = layout.findViewById<TextView>(R.id.tv_header_label)
        val rvRecentBlogs = layout.findViewById<RecyclerView>(R.id.rv_recent_blogs)
        val cvMoreInfo = layout.findViewById<CardView>(R.id.cv_more_info)
        val ivMoreInfo = layout.findViewById<ImageView>(R.id.iv_more_info)

        // The plain hex colour applies only when no colour object exists. Otherwise the compose
        // view paints the background, and rlParent keeps its layout colour.
        if (data.style.section_bg_color_object == null)
        {
            rlParent.setBackgroundColor(Color.parseColor(data.style.section_bg_color ?: "#FFFFFF"))
        } else
        {
            data.style.section_bg_color_object.app_data?.let {
                AppConfig.mapBackground(it).also { value ->
                    acvBackground.setComposeBackground(value)
                }
            }
        }

        cvMoreInfo.setOnClickListener(ItemClickListener(this, data, 1))

        // toString() drops the spans, so markup in the label shows as plain text. A null label
        // shows as empty.
        tvHeaderLabel.text = Html
            .fromHtml(data.label ?: "", Html.FROM_HTML_MODE_LEGACY)
            .toString()

        if (data.style.section_heading_color_object?.app_data == null)
        {
            tvHeaderLabel.setTextColor(Color.parseColor(data.style.section_heading_color))
        } else
        {
            // Only the first colour of the object is used. If the object exists but has no
            // colours, the header keeps its layout colour.
            if (data.style.section_heading_color_object.app_data.colors?.isNotEmpty() == true)
            {
                tvHeaderLabel.setTextColor(
                    Color.parseColor(
                        data.style.section_heading_color_object.app_data.colors[0].hex
                            ?: "#000000"
                    )
                )
            }
        }

        if (data.style.section_button_text_color_object?.app_data == null)
        {
            ivMoreInfo.imageTintList = ColorStateList.valueOf(
                Color.parseColor(data.style.section_button_text_color)
            )
        } else
        {
            // Same rule as the header: the first colour wins, and an empty list leaves the tint
            // unchanged.
            if (data.style.section_button_text_color_object.app_data.colors?.isNotEmpty() == true)
            {
                ivMoreInfo.imageTintList = ColorStateList.valueOf(
                    Color.parseColor(
                        data.style.section_button_text_color_object.app_data.colors[0].hex
                            ?: "#000000"
                    )
                )
            }
        }

        if (data.style.section_button_color_object?.app_data == null)
        {
            cvMoreInfo.setCardBackgroundColor(Color.parseColor(data.style.section_button_color ?: "#FFFFFF"))
        }
        else
        {
            if (data.style.section_button_color_object.app_data.colors?.isNotEmpty() == true)
            {
                cvMoreInfo.setCardBackgroundColor(
                    Color.parseColor(
                        data.style.section_button_color_object.app_data.colors[0].hex
                            ?: "#FFFFFF"
                    )
                )
            }
        }

        rvRecentBlogs.layoutManager = LinearLayoutManager(
            requireContext(), LinearLayoutManager.HORIZONTAL, false
        )

        // A null list becomes an empty one so the adapter always gets a list.
        rvRecentBlogs.adapter = RecentBlogsAdapter(
            data.value ?: arrayListOf(),
            data.style
        ) { blog ->
            if (defaultData.theme?.app_settings?.post_settings?.enable_web_view_interface_bool == null) {
                val fragment = PostDetailFragment()
                val bundle = Bundle()
                bundle.putString("postId", blog.id.toString())
                bundle.putString("postTitle", blog.title.rendered)
                bundle.putBoolean("fromPost", true)
                fragment.arguments = bundle
                addFragment(fragment)
            }
            else {
                when(defaultData.theme?.app_settings?.post_settings?.enable_web_view_interface_bool?.toInt()) {
                    null -> {
                    }
                    1 -> {
                        val fragment = WebViewFragment()
                        val bundle = Bundle()
                        bundle.putString("url", blog.link)
                        fragment.arguments = bundle
                        addFragment(fragment)
                    }
                    else -> {
                        val fragment = PostDetailFragment()
                        val bundle = Bundle()
                        bundle.putString("postId", blog.id.toString())
                        bundle.putString("postTitle", blog.title.rendered)
                        bundle.putBoolean("fromPost", true)
                        fragment.arguments = bundle
                        addFragment(fragment)
                    }
                }
            }
        }

        // Deferred until after layout so rlParent.height is measured; the compose background is
        // then sized to cover the whole section.
        rvRecentBlogs.post(Runnable {
            acvBackground.layoutParams.height = rlParent.height
            (rlParent.layoutParams as RelativeLayout.LayoutParams)
                .addRule(RelativeLayout.BELOW, R.id.acv_recent_blog_background)
        })

        // An empty or null list hides the whole section, but only after everything above has been
        // bound, and the separator below is still added.
        if ( data.value == null || data.value.isEmpty()) {
            rlParent.visibility = View.GONE
        }

        addSeparatorView()
    }

}
