/*
 * View binding for the billing-address form. inflate builds the layout, optionally attaches it,
 * and resolves fourteen child views through find, passing them positionally to the constructor.
 * The country and state fields are AutoCompleteTextViews, so the screen can attach suggestion
 * adapters to them.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.button.AMSButtonView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_billing_details (the billing address form): title bar, the form's fields,
 * the country and state pickers, the save button and the progress bar.
 */
class FragmentBillingDetailsBinding(
    private val rootView: FrameLayout,
    val amsTitleBar: AMSTitleBar,
    val amsButton: AMSButtonView,
    val etFirstName: EditText,
    val etLastName: EditText,
    val etCompany: EditText,
    val etEmail: EditText,
    val etPhone: EditText,
    val etAddressOne: EditText,
    val etAddressTwo: EditText,
    val etCity: EditText,
    val etPostal: EditText,
    val tvCountry: AutoCompleteTextView,
    val tvState: AutoCompleteTextView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentBillingDetailsBinding {
            val view = inflater.inflate(R.layout.fragment_billing_details, parent, false)
            if (attachToParent) parent?.addView(view)
            // Arguments are matched by position, so their order must follow the constructor's
            // parameters. find takes each type from its slot, so a view of another class under one
            // of these ids throws ClassCastException at that slot.
            return FragmentBillingDetailsBinding(
                view as FrameLayout,
                find(view, R.id.ams_title_bar),
                find(view, R.id.ams_button),
                find(view, R.id.et_first_name),
                find(view, R.id.et_last_name),
                find(view, R.id.et_company),
                find(view, R.id.et_email),
                find(view, R.id.et_phone),
                find(view, R.id.et_address_one),
                find(view, R.id.et_address_two),
                find(view, R.id.et_city),
                find(view, R.id.et_postal),
                find(view, R.id.tv_country),
                find(view, R.id.tv_state),
                find(view, R.id.progress_bar)
            )
        }

        /**
         * Generic over the expected view type; a missing id throws NullPointerException with the
         * id's resource name.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
