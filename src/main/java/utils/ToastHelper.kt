/*
 * Both build a toast without showing it, makeText with LENGTH_SHORT and error with LENGTH_LONG, so
 * the caller must call show.
 */
package utils

import android.content.Context
import android.widget.Toast

/**
 * Builds the app's toasts; the caller shows them.
 */
object ToastHelper {
    fun makeText(context: Context, msg: String): Toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)

    fun error(context: Context, msg: String): Toast = Toast.makeText(context, msg, Toast.LENGTH_LONG)
}
