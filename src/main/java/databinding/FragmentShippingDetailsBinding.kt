/*
 * Inflates the shipping-details layout and binds twenty-two views by id: the title bar, the save
 * button, the different-address row and its image, the form container, and the address fields.
 * Most of the fields are paired with a TextInputLayout. Company and the second address line have
 * edit texts but no layout of their own. Country and state are AutoCompleteTextViews rather than
 * EditTexts. Each lookup goes through find, which throws on a missing id, and the arguments are
 * passed in constructor order.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.button.AMSButtonView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.android.material.textfield.TextInputLayout

/**
 * Binding of fragment_shipping_details: title bar, the "ship to a different address" tick, the
 * address form with its error layouts, the save button and progress bar.
 */
class FragmentShippingDetailsBinding(
    private val rootView: FrameLayout,
    val amsTitleBar: AMSTitleBar,
    val amsButton: AMSButtonView,
    val clShipDiffAddress: ConstraintLayout,
    val ivShipDiffAddress: ImageView,
    val clShippingFormParent: LinearLayout,
    val tilFirstName: TextInputLayout,
    val etFirstName: EditText,
    val tilLastName: TextInputLayout,
    val etLastName: EditText,
    val etCompany: EditText,
    val tilCountry: TextInputLayout,
    val tvCountry: AutoCompleteTextView,
    val tilAddress: TextInputLayout,
    val etAddressOne: EditText,
    val etAddressTwo: EditText,
    val tilCity: TextInputLayout,
    val etCity: EditText,
    val tilState: TextInputLayout,
    val tvState: AutoCompleteTextView,
    val tilZipcode: TextInputLayout,
    val etPostal: EditText,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentShippingDetailsBinding {
            // attachToRoot false makes the inflater return the layout's FrameLayout root, which
            // the cast relies on.
            val view = inflater.inflate(R.layout.fragment_shipping_details, parent, false)
            if (attachToParent) parent?.addView(view)
            // Each til-prefixed layout comes just before its field in the list, and tilZipcode is
            // paired in order with etPostal. This order must stay in step with the constructor,
            // because every slot decides the type find returns.
            return FragmentShippingDetailsBinding(
                view as FrameLayout,
                find(view, R.id.ams_title_bar),
                find(view, R.id.ams_button),
                find(view, R.id.cl_ship_diff_address),
                find(view, R.id.iv_ship_diff_address),
                find(view, R.id.cl_shipping_form_parent),
                find(view, R.id.til_first_name),
                find(view, R.id.et_first_name),
                find(view, R.id.til_last_name),
                find(view, R.id.et_last_name),
                find(view, R.id.et_company),
                find(view, R.id.til_country),
                find(view, R.id.tv_country),
                find(view, R.id.til_address),
                find(view, R.id.et_address_one),
                find(view, R.id.et_address_two),
                find(view, R.id.til_city),
                find(view, R.id.et_city),
                find(view, R.id.til_state),
                find(view, R.id.tv_state),
                find(view, R.id.til_zipcode),
                find(view, R.id.et_postal),
                find(view, R.id.progress_bar)
            )
        }

        /**
         * A null lookup is turned into a NullPointerException naming the resource, so a layout
         * missing any of these views fails on inflate.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
