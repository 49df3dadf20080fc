package webconfig

import app.colors.ColorData

import header.HeaderLayout

/**
 * Stand-in for the UI library's web view settings (the library is not served): what the screen
 * sets from the theme's web view settings, read by AMSWebView.setConfig. Flags given as text are
 * on when "1".
 */
class WebViewConfig {
    var showAppHeader: String? = "1"
    var showWebViewHeader: String = "0"
    var showWebViewFooter: String = "0"
    var showWebViewSidebar: String = "0"
    var hideElementsByClass: String = ""
    var hideElementsById: String = ""
    var showDomain: String = ""
    var showBackAndForthArrows: String = ""
    var showOptionsShortcut: String = ""
    var enablePinchToZoom: String = ""
    var rememberCookies: String = ""
    var enablePullToRefresh: Boolean = false
    var showCustomTitle: Boolean = false
    var customTitle: String = ""
    var loaderDuration: Int = 0
    var titleAlignment: HeaderLayout.TitleAlignment = HeaderLayout.TitleAlignment.START
    var backgroundColor: ColorData? = null
    var borderColor: ColorData? = null
    var iconColor: ColorData? = null
    var textColor: ColorData? = null
    var showNativeLoader: Boolean = false
    var enableCameraPermission: Boolean = false
    var enableContactsPermission: Boolean = false
    var enableMicrophonePermission: Boolean = false
    var enablePhotosPermission: Boolean = false
    var enableVideosPermission: Boolean = false

    /** The header's colours as the colour settings give them: background, border, icons, text (first colour of each). */
    var headerColors: List<String?> = emptyList()
        private set

    /** Whether the web view adds the app's version to its user agent. */
    var appendAppVersion: Boolean = false
        private set

    fun applyColors() {
        headerColors = listOf(backgroundColor, borderColor, iconColor, textColor).map { it?.colors?.firstOrNull() }
    }

    fun appendAppVersionToUserAgent() {
        appendAppVersion = true
    }
}
