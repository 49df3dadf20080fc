package app.ui.fragments

import androidx.compose.runtime.Composable
import app.h.k.l.z.android.network.models.reviewRating.ReviewRatingData

/**
 * Drawing is delegated to the fragment.
 */
@Composable
fun ReviewRatingComposable(screen: ReviewsFragment, reviewRating: ReviewRatingData) {
    screen.drawRatings(reviewRating)
}
