/*
 * Thin wrappers over visibility, toasts, Coil image loading and paint flags, for any view or
 * context.
 */
package extensions

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import coil.load

/**
 * Small view helpers shared by the screens.
 */
fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Sets GONE like gone(), not INVISIBLE, so the view gives up its layout space.
 */
fun View.hide() {
    visibility = View.GONE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible(isVisible: Boolean = true) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun Context.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun ImageView.loadImage(url: String?) {
    load(url)
}

/** Shows a price struck through (an old price beside the sale price). */
fun TextView.setStrikeThroughText(text: String) {
    // The or keeps the existing flags; nothing here clears the strike flag again, so later text on
    // this view stays struck through.
    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    this.text = text
}
