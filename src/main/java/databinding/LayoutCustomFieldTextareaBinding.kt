/*
 * Binds an already-inflated text-area field: the view passed in becomes both the root and
 * llTextAreaParent, and the label and value are found beneath it by id.
 */
package databinding

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

/**
 * Binding of layout_custom_field_textarea (a label over a multi-line text field), as included in
 * additional_fields.
 */
class LayoutCustomFieldTextareaBinding(
    val llTextAreaParent: LinearLayout,
    val tvLabel: TextView,
    val etValue: EditText
) : ViewBinding {
    override fun getRoot(): LinearLayout = llTextAreaParent

    companion object {
        /**
         * bind inflates nothing; the given view must be a LinearLayout that contains both ids, or
         * bind throws ClassCastException or NullPointerException.
         */
        fun bind(view: View): LayoutCustomFieldTextareaBinding = LayoutCustomFieldTextareaBinding(
            view as LinearLayout,
            find(view, R.id.tv_label),
            find(view, R.id.et_value)
        )

        /**
         * A missing child throws a NullPointerException naming its resource, so a wrong layout
         * fails at bind time.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
