package app.h.k.l.z.android.network.models.customApi.webview

/** A custom-post item opened in the web view: its link. */
data class CustomApiWebview(val link: String = "")
