/*
 * Each write opens the same private file by name and stores one key with apply, which updates
 * memory at once and writes to disk in the background.
 */
package utils

import android.content.Context

/**
 * Writes the app's values into its private preferences file CMS_SHARED_PREFERENCES.
 */
object SharedPrefsHelper {
    private fun prefs(context: Context) = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)

    fun saveString(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    fun saveBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    fun removeKey(context: Context, key: String) = prefs(context).edit().remove(key).apply()
}
