/*
 * Validates the write-review form and submits the review. Each click hides the keyboard, then
 * checks rating (only if required), review text, name, email and email format in that order, and
 * shows a toast for the first failure. nameFlag and emailFlag skip their checks. When all checks
 * pass it builds the request body and launches SubmitReviewCoroutine in the presenter's
 * viewModelScope.
 */
package app.ui.fragments

import android.content.Context
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.R
import java.util.HashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import utils.ToastHelper
import viewmodel.SubmitReviewCoroutine

class SubmitReviewAction(
    val fragment: WriteReviewFragment,
    val ratingState: MutableState<Int>,
    val nameFlag: Ref.BooleanRef,
    val nameState: MutableState<String>,
    val emailFlag: Ref.BooleanRef,
    val emailState: MutableState<String>,
    val reviewState: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {

    // Form values are read once here, so the checks and the request body all use the values from
    // the moment of the click.
    val rating = ratingState.value
    val nameKnown = nameFlag.element
    val customerName = nameState.value
    val emailKnown = emailFlag.element
    val customerEmail = emailState.value
    val reviewText = reviewState.value
    val fragmentContext = fragment

    // Hide keyboard
    fragmentContext.view?.let { view ->
        fragmentContext.activity?.let { activity ->
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    // Validation
    if (!fragmentContext.reviewRatingRequired || rating != 0) {
        // Only reached when a rating is not required or is already non-zero.
        if (reviewText.isEmpty()) {
            ToastHelper.error(
                fragmentContext.requireContext(),
                fragmentContext.getString(R.string.enter_your_review)
            ).show()
        } else {
            // Name validation
            if (nameKnown || customerName.isNotEmpty()) {
                // Email validation
                if (emailKnown || customerEmail.isNotEmpty()) {
                    // Email format validation
                    if (emailKnown || Patterns.EMAIL_ADDRESS.matcher(customerEmail).matches()) {
                        // Every check passed; this method shows the progress bar, but nothing here
                        // hides it.
                        val binding = fragmentContext.binding
                        binding.progressBar.visibility = View.VISIBLE
                        val viewModel = fragmentContext.presenter
                        // Throws if the default data has no review endpoint URL.
                        val url = fragmentContext.defaultData.api_version_info?.api_ams_wc_post_product_reviews?.apiUrl!!
                        val reviewBody = HashMap<String, Any>()
                        reviewBody.put("review", reviewText)
                        // Creates and stores the shared ApiData instance when none exists.
                        val apiData = ApiData.instance ?: ApiData().also { ApiData.instance = it }
                        val selectedProduct = apiData.lastViewedProduct
                        // Throws when no product has been viewed; the id comes from the pair's
                        // first element.
                        reviewBody.put("product_id", selectedProduct!!.first.id)
                        // With emailFlag set, the email is sent as held in state, even if empty.
                        reviewBody.put("reviewer_email", customerEmail)
                        // Rating is sent only when ratings are enabled, whether or not one was
                        // required.
                        if (fragmentContext.ratingEnabled) {
                            reviewBody.put("rating", rating)
                        }
                        reviewBody.put("reviewer", customerName)
                        // The request runs asynchronously, and the click handler returns straight
                        // away.
                        viewModel.viewModelScope.launch {
                            SubmitReviewCoroutine(viewModel, url, reviewBody).run()
                        }
                        return
                    } else {
                        // The email is non-empty but fails the platform email pattern.
                        ToastHelper.error(
                            fragmentContext.requireContext(),
                            fragmentContext.getString(R.string.valid_email)
                        ).show()
                        return
                    }
                } else {
                    ToastHelper.error(
                        fragmentContext.requireContext(),
                        fragmentContext.getString(R.string.review_email_error)
                    ).show()
                    return
                }
            } else {
                // Example: an empty name and an empty email, both unflagged, show only
                // review_name_error because the name check comes first.
                ToastHelper.error(
                    fragmentContext.requireContext(),
                    fragmentContext.getString(R.string.review_name_error)
                ).show()
                return
            }
        }
    } else {
        // A rating is required and is still 0, so no other check runs.
        ToastHelper.error(
            fragmentContext.requireContext(),
            fragmentContext.getString(R.string.rating_required)
        ).show()
    }
    }
}
