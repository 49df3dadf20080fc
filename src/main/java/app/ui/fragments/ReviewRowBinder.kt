/*
 * Fills one review row: the reviewer's name, a verified label shown only for status "approved",
 * the star rating, the formatted date, and the review text. position and parentList are not read.
 */
package app.ui.fragments

import android.text.Html
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.reviews.ReviewDataItem
import utils.PriceFormatter

object ReviewRowBinder : (Int, ReviewDataItem, List<ReviewDataItem>, View) -> Unit {

    override fun invoke(position: Int, item: ReviewDataItem, parentList: List<ReviewDataItem>, view: View) {

        val tvName: TextView = view.findViewById(R.id.tv_name)
        val tvVerified: TextView = view.findViewById(R.id.tv_verified)
        val rbReview: RatingBar = view.findViewById(R.id.rb_reviews)
        val tvReviewDate: TextView = view.findViewById(R.id.tv_review_date)
        val tvDescription: TextView = view.findViewById(R.id.tv_description)

        tvName.text = item.reviewer
        if (item.status == "approved") {
            tvVerified.visibility = View.VISIBLE
        } else {
            tvVerified.visibility = View.GONE
        }
        rbReview.rating = item.rating
        tvReviewDate.text = PriceFormatter.formatDate(item.date_created)

        // Only <p> and </p> are stripped before cutting at the first newline. For example,
        // "<p>Great\nfit</p>" becomes "Great\nfit" and then "Great".
        val description = item.review
            .replace("<p>", "")
            .replace("</p>", "")
            .let {
                if (it.contains("\n")) {
                    it.substring(0, it.indexOf("\n"))
                } else {
                    it
                }
            }
        // Other tags are decoded here, and toString drops any styling.
        tvDescription.text = Html.fromHtml(description, 0).toString()
    }
}
