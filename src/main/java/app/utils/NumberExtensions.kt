package app.utils

import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Small number helpers of the product screen: settings flags, ratings, prices and reward points.
 */

/** A store setting flag: on when 1. */
fun Int.asBoolean(): Boolean = this == 1

/** The number in the text rounded as the format says ("4.25" with "%.1f" gives 4.3); no number gives 0.0. */
fun String?.formatToDouble(format: String): Double =
    String.format(Locale.ROOT, format, this?.trim()?.toDoubleOrNull() ?: 0.0).toDouble()

/** Reward points for an amount by the store's rounding setting: "floor" down, "ceil" up, else to the nearest. */
fun String?.roundPoints(amount: Double): Int = when (this) {
    "floor" -> floor(amount).toInt()
    "ceil" -> ceil(amount).toInt()
    else -> amount.roundToInt()
}

/** A rating as the rating bars take it: the text's number, or 0 when there is none. */
fun String?.toRatingFloat(): Float = this?.trim()?.toFloatOrNull() ?: 0f
