/*
 * decodeHtml parses markup and entities with Html.fromHtml, then trims whitespace from both ends
 * of the result.
 */
package extensions

import android.text.Html

/**
 * Small text and data helpers shared by the screens.
 */
fun String.decodeHtml(): String = Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT).toString().trim()

fun Collection<*>?.hasItems(): Boolean = !isNullOrEmpty()

/** A store setting flag: 1 is on. */
fun Int.toBoolean(): Boolean = this == 1
