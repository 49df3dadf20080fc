/*
 * Draws five images in a row from one remembered rating. A tap stores its star number and then
 * reports it, and the state change redraws the row.
 */
package app.ui.fragments

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The five-star rating input of the review form: a tap on the n-th star gives the rating n,
 * reported to onRatingChanged; stars up to the rating show full, the rest empty.
 */
class StarRatingBar {

    @Composable
    fun Content(@DrawableRes full: Int, @DrawableRes empty: Int, size: Dp, onRatingChanged: (Int) -> Unit) {
        // Starts at 0, so every star is empty until the first tap. remember keeps the rating
        // through recompositions but not through configuration changes.
        val rating = remember { mutableStateOf(0) }
        Row {
            for (star in 1..5) {
                // With rating 3, stars 1 to 3 use full and stars 4 and 5 use empty.
                Image(
                    painter = painterResource(id = if (star <= rating.value) full else empty),
                    contentDescription = "$star star",
                    modifier = Modifier
                        .padding(end = 6.dp)
                        .size(size)
                        .clickable {
                            rating.value = star
                            onRatingChanged(star)
                        }
                )
            }
        }
    }
}
