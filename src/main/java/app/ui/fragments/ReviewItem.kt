/*
 * Draws one review card with Compose, stacking the reviewer's name, a row of five stars, the
 * formatted date and the review text in a white column.
 */
package app.ui.fragments

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.reviews.ReviewDataItem
import extensions.decodeHtml
import theme.appFontFamily
import utils.PriceFormatter

/**
 * One review in the reviews list: the reviewer, the stars given, the date and the review text.
 */
@Composable
fun ReviewItem(item: ReviewDataItem) {
    // Modifier order matters here. The 1dp top padding lies outside the white background, leaving
    // a thin gap above each card, while the later padding insets the content inside it.
    Column(
        modifier = Modifier
            .padding(top = 1.dp)
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // A missing reviewer shows as empty text.
        Text(
            text = item.reviewer.orEmpty(),
            color = colorResource(R.color.black),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = appFontFamily
        )
        Row(modifier = Modifier.padding(vertical = 4.dp)) {
            // Star n is filled when n <= rating. A rating of 3 fills stars 1 to 3 and greys 4 and
            // 5. A rating of 0 or less greys all five, and a rating above 5 fills all five.
            for (star in 1..5) {
                Image(
                    painter = painterResource(
                        id = if (star <= item.rating) R.drawable.ic_star else R.drawable.ic_dumy_review_star_grey
                    ),
                    contentDescription = null
                )
            }
        }
        // The creation date is shown as PriceFormatter.formatDate renders it.
        Text(
            text = PriceFormatter.formatDate(item.date_created),
            color = colorResource(R.color.greyish),
            fontSize = 11.sp,
            fontFamily = appFontFamily
        )
        // The review text goes through decodeHtml before display.
        Text(
            text = item.review.decodeHtml(),
            modifier = Modifier.padding(top = 6.dp),
            color = colorResource(R.color.black),
            fontSize = 13.sp,
            fontFamily = appFontFamily
        )
    }
}
