package extensions

import kotlin.math.roundToInt

/**
 * An amount rounded to two decimals, e.g. 2.456 gives 2.46.
 */
fun roundOff(value: Float): Float = (value * 100).roundToInt() / 100f
