/*
 * View binding for the additional-fields layout. inflate builds the view tree and looks up each
 * child by id, failing fast when one is missing. The included text-area view is passed to
 * LayoutCustomFieldTextareaBinding.bind, which yields its nested binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.button.AMSButtonView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of additional_fields (the checkout's additional fields): title bar, the container the
 * fields are built into, the order comments area (an included layout_custom_field_textarea), the
 * continue button and the progress bar.
 */
class AdditionalFieldsBinding(
    private val rootView: FrameLayout,
    val amsTitleBar: AMSTitleBar,
    val llContainer: LinearLayout,
    val layoutCustomFieldTextArea: LayoutCustomFieldTextareaBinding,
    val amsButton: AMSButtonView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AdditionalFieldsBinding {
            // Inflated with attachToParent false, so parent supplies layout params while the view
            // stays detached. It is added to parent only when asked, and a null parent leaves it
            // detached.
            val view = inflater.inflate(R.layout.additional_fields, parent, false)
            if (attachToParent) parent?.addView(view)
            return AdditionalFieldsBinding(
                view as FrameLayout,
                find(view, R.id.ams_title_bar),
                find(view, R.id.ll_container),
                LayoutCustomFieldTextareaBinding.bind(find(view, R.id.layout_custom_field_text_area)),
                find(view, R.id.ams_button),
                find(view, R.id.progress_bar)
            )
        }

        /**
         * Searches the root's descendants. A missing id throws NullPointerException naming the
         * resource, so a layout that lost a view fails here rather than later.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
