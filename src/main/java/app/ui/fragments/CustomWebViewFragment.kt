/*
 * Shows one web page in a fragment, set up from app-wide default data and from the fragment's
 * arguments. onViewCreated reads the shared default data, login cookies and argument flags, builds
 * a WebViewConfig and hands it to the web view. It then loads either the given url or a link
 * fetched from a custom posts endpoint through the view model. The web view calls back through the
 * listener methods to resize nested content, open links in new instances of this fragment and
 * start file pickers. Lifecycle overrides pause and resume the browser, attach and detach a scroll
 * listener, and send the back button through the web history first.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.api.Result
import app.data.WebviewRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.authCookies.AuthCookiesData
import app.h.k.l.z.android.network.models.customApi.webview.CustomApiWebview
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.ui.activities.HomeActivity
import androidx.viewbinding.ViewBindings
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import com.appmysite.baselibrary.webview.AMSWebView
import com.appmysite.baselibrary.webview.AMSWebViewListener
import config.AppConfig
import databinding.FragmentCustomWebBinding
import di.ServiceLocator
import header.HeaderLayout.TitleAlignment
import kotlinx.coroutines.launch
import utils.AdLoader
import viewmodel.CustomApiDataFetchBlock
import viewmodel.WebViewModel
import webconfig.WebViewConfig

/**
 * Listens both to its own title bar and to the embedded AMSWebView, so clicks in the header and
 * events from the page both arrive at this one instance.
 */
class CustomWebViewFragment : BaseFragment<WebViewModel, FragmentCustomWebBinding, WebviewRepository>(), TitleBarListener,
    AMSWebViewListener {
    /**
     * Filled in onViewCreated from the ApiData singleton; many later steps use !! on it, so they
     * expect this to have been set first.
     */
    var defaultData: DefaultData? = null
    /**
     * Set only when shared preferences mark the user as logged in; otherwise it stays null.
     */
    var authCookies: AuthCookiesData? = null
    /**
     * Taken from the binding in onViewCreated; the back callback, onStart, onStop and
     * onActivityResult all read it, so they must not run before the view exists.
     */
    lateinit var amsWebView: AMSWebView
    /**
     * When true, content height changes resize the frame and web view to the page height, and the
     * header is kept hidden.
     */
    var isNestedWebview = false
    lateinit var adTopView: LinearLayout
    lateinit var adBottomView: LinearLayout
    /**
     * Decides whether the SEARCH button opens product search or post search; set while building
     * the home header and set again from product settings on each right-button click.
     */
    var isProductSearch = false
    var showFreePlan = false
    /**
     * Decides what back does once the web history is used up: BACK removes this fragment from
     * HomeActivity, and any other value finishes the activity.
     */
    var leftButtonType = AMSTitleBar.TitleBarOptions.BACK

    @SuppressLint("SuspiciousIndentation")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Creates the shared ApiData on first use, so the getDefaultData call below has an
        // instance to work on.
        if (ApiData.instance == null){
            ApiData.instance = ApiData()
        }
        defaultData = ApiData.instance!!.getDefaultData(requireContext())
        val args = arguments
        try {
            // Bundle.getBoolean returns false for a missing key, so the true fallback applies only
            // when the fragment has no arguments at all.
            showFreePlan = args?.getBoolean("show_free_plan") ?: true

            amsWebView = binding.customWebview
            amsWebView.setWebViewListener(this)
            adTopView = amsWebView.getTopAdView()
            adBottomView = amsWebView.getBottomAdView()

            // A version that is null, empty or "1" picks the older ad path at the end of this
            // method; any other value, such as "2", loads ads now for the "web_view" placement
            // into the web view's top and bottom ad views.
            if (defaultData!!.theme?.app_monetization?.implementation_version
                    .isNullOrEmpty() || defaultData!!.theme?.app_monetization?.implementation_version == "1"
            ) {
                // Older ad implementation: web view ads are handled further below
            } else {
                val adLoader = AdLoader(requireActivity())
                adLoader.loadAds(
                    requireActivity(),
                    defaultData!!,
                    "web_view",
                    adTopView,
                    adBottomView
                )
            }
            // Login state is a flag in private shared preferences; it decides whether auth cookies
            // go to the web view.
            val sharedPreferences =
                requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
            val isLoggedIn: Boolean = sharedPreferences.getBoolean("isLoggedIn", false)
            if (isLoggedIn) {
                if (ApiData.instance == null){
                    ApiData.instance = ApiData()
                }
                authCookies = ApiData.instance!!.getAuthCookies(requireContext())
                Log.d(
                    CustomWebViewFragment::class.java.getName(),
                    "cookies = " + if (authCookies != null) "present" else "null"
                )

                amsWebView.setWordPress(true)

                // Missing cookie data gives an empty name and value, not null.
                amsWebView.setCookieName(authCookies?.cookie_hash ?: "")

                amsWebView.setCookieValue(authCookies?.wordpress_logged_in_ ?: "")
            } else {
                amsWebView.setCookieName("")
            }

            // BACK is the starting left button; the disable_webview_header and fromBottom
            // arguments below may replace it.
            amsWebView.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)

            // WebView Configuration
            val webViewConfig = WebViewConfig()
            // settingValue is reset before each setting, so if a read throws, that setting keeps
            // its fallback: "0" for the show flags and an empty string for the rest.
            var settingValue = "0"
            val webViewSettings = defaultData?.theme?.app_settings?.web_view_settings

            webViewConfig.showAppHeader = webViewSettings?.show_app_header_bool?.toString()
            settingValue = "0"
            if (defaultData != null) {
                try {
                    settingValue =
                        webViewSettings?.show_web_view_header_bool.toString()
                } catch (e: Exception) {
                }
            }
            webViewConfig.showWebViewHeader = settingValue
            settingValue = "0"
            if (defaultData != null) {
                try {
                    settingValue =
                        webViewSettings?.show_web_view_footer_bool.toString()
                } catch (e: Exception) {
                }
            }
            webViewConfig.showWebViewFooter = settingValue
            settingValue = "0"
            if (defaultData != null) {
                try {
                    settingValue =
                        webViewSettings?.show_web_view_sidebar_bool.toString()
                } catch (e: Exception) {
                }
            }
            webViewConfig.showWebViewSidebar = settingValue
            settingValue = ""
            if (defaultData != null) {
                try {
                    settingValue =
                        webViewSettings?.hide_html_element_by_class.toString()
                } catch (e: Exception) {
                }
            }
            webViewConfig.hideElementsByClass = settingValue
            settingValue = ""
            if (defaultData != null) {
                try {
                    settingValue =
                        webViewSettings?.hide_html_element_by_id.toString()
                } catch (e: Exception) {
                }
            }
            webViewConfig.hideElementsById = settingValue
            settingValue = ""
            if (defaultData != null) {
                settingValue =
                    webViewSettings?.show_domain.toString()
            }
            webViewConfig.showDomain = settingValue
            settingValue = ""
            if (defaultData != null) {
                settingValue =
                    webViewSettings?.show_back_and_forth_arrows.toString()
            }
            webViewConfig.showBackAndForthArrows = settingValue
            settingValue = ""
            if (defaultData != null) {
                settingValue =
                    webViewSettings?.show_options_shortcut.toString()
            }
            webViewConfig.showOptionsShortcut = settingValue
            settingValue = ""
            if (defaultData != null) {
                settingValue =
                    webViewSettings?.enable_pinch_to_zoom_bool.toString()
            }
            webViewConfig.enablePinchToZoom = settingValue
            webViewConfig.enablePullToRefresh = true
            settingValue = ""
            if (defaultData != null) {
                settingValue =
                    webViewSettings?.remember_cookies_bool.toString()
            }
            webViewConfig.rememberCookies = settingValue
            settingValue = ""
            if (defaultData != null) {
                if (webViewSettings != null) settingValue =
                    webViewSettings.show_website_title.toString()
            }
            // The custom title shows only when show_custom_title is exactly 1; any other value or
            // a missing field gives "0".
            settingValue = if (defaultData?.theme?.app_settings?.web_view_settings?.show_custom_title == 1) "1" else "0"

            webViewConfig.showCustomTitle = settingValue.toInt() == 1
            webViewConfig.customTitle = defaultData?.theme?.app_settings?.web_view_settings?.custom_title ?: ""

            // An empty value or "default" leaves the config's own loader duration. A number such
            // as "3" becomes 3. Text that is not a number throws NumberFormatException, which the
            // catch below absorbs.
            var nativeLoaderDuration =
                defaultData?.theme?.app_settings?.web_view_settings?.native_loader_duration
                    ?: "0"
            try {
                if (nativeLoaderDuration.isNotEmpty() && nativeLoaderDuration != "default") {
                    webViewConfig.loaderDuration = nativeLoaderDuration.toInt()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val titleAlignmentSetting =
                defaultData?.theme?.app_settings?.web_view_settings?.title_alignment
                    ?: "left"
            // Only the exact text "center" centers the title; anything else, including a missing
            // field, aligns it to the start.
            webViewConfig.titleAlignment = if (titleAlignmentSetting == "center") TitleAlignment.CENTER else TitleAlignment.START

            val background_color =
                defaultData?.theme?.app_settings?.web_view_settings?.background_color
            // Each of the four colors is applied only when both the color object and its app_data
            // exist; otherwise the config keeps its own color.
            background_color?.let {
                it.app_data?.let { appData ->
                    webViewConfig.backgroundColor = AppConfig.toColorValue(appData)
                }
            }

            val border_color =
                defaultData?.theme?.app_settings?.web_view_settings?.border_color
            border_color?.let {
                it.app_data?.let { appData ->
                    webViewConfig.borderColor = AppConfig.toColorValue(appData)
                }
            }

            val icon_color =
                defaultData?.theme?.app_settings?.web_view_settings?.icon_color
            icon_color?.let {
                it.app_data?.let { appData ->
                    webViewConfig.iconColor = AppConfig.toColorValue(appData)
                }
            }

            val text_color =
                defaultData?.theme?.app_settings?.web_view_settings?.text_color
            text_color?.let {
                it.app_data?.let { appData ->
                    webViewConfig.textColor = AppConfig.toColorValue(appData)
                }
            }

            // Runs after the four color assignments, so it sees every color that was provided.
            webViewConfig.applyColors()

            // Each permission is enabled only when its flag equals 1; without an
            // android_permissions block, none of them are set.
            defaultData?.theme?.app_settings?.android_permissions?.let { androidPermissions->
                webViewConfig.enableCameraPermission = androidPermissions.is_enable_camera_permission ==1
                webViewConfig.enableContactsPermission = androidPermissions.is_enable_contacts_permission ==1
                webViewConfig.enableMicrophonePermission = androidPermissions.is_enable_microphone_permission ==1
                webViewConfig.enablePhotosPermission = androidPermissions.is_enable_photos_permission ==1
                webViewConfig.enableVideosPermission = androidPermissions.is_enable_videos_permission ==1
            }


            defaultData?.theme?.app_settings?.web_view_settings?.let {
                it.append_app_code_version_in_user_agent?.let {
                    // toInt throws on text that is not a number; that reaches the outer catch and
                    // skips the rest of this setup.
                    if (it.toInt() ==1){
                        webViewConfig.appendAppVersionToUserAgent()
                    }
                }

            }
            // Nested mode does not load links on the same screen, and it lets
            // onContentHeightChanged size the layout to the page.
            isNestedWebview = arguments?.getBoolean("is_nested_webview") ?: false

            if (isNestedWebview) {
                amsWebView.enableNestedMode()
                amsWebView.setshouldLoadUrlOnSameScreen(false)
            }

            val disableHeader = arguments?.getBoolean("disable_webview_header") ?: false
            // Removes the app header and the left button. A nested page also hides the web view
            // header with no status height, while a standalone page keeps it visible with a status
            // height of 100.
            if (disableHeader) {
                webViewConfig.showAppHeader = "0"
                leftButtonType = AMSTitleBar.TitleBarOptions.NONE
                amsWebView.setLeftButton(leftButtonType)
                if (isNestedWebview) {
                    amsWebView.setHeaderVisibility(View.GONE, showFreePlan)
                    amsWebView.setStatusHeight(0f)
                } else {
                    amsWebView.setHeaderVisibility(View.VISIBLE, showFreePlan)
                    amsWebView.setStatusHeight(100f)
                }
            }

            val showHomeHeader = arguments?.getBoolean("show_home_header") ?: false
            // Shows the fragment's own title bar instead of a status gap. Its left button is MENU
            // only when HomeActivity reports the menu as enabled.
            if (showHomeHeader) {
                amsWebView.setStatusHeight(0f)
                binding.amsTitleBar.visibility = View.VISIBLE
                binding.amsTitleBar.setDividerVisibility(View.VISIBLE)

                binding.amsTitleBar.setLeftButton(
                    if ((requireActivity() as HomeActivity).isMenuEnabled()) AMSTitleBar.TitleBarOptions.MENU else
                        AMSTitleBar.TitleBarOptions.NONE
                )

                binding.amsTitleBar.setTitleBarListener(this)

                val optionList: ArrayList<AMSTitleBar.TitleBarButton> =
                    ArrayList<AMSTitleBar.TitleBarButton>()

                // When service is 4, only post search can be added. Otherwise product search comes
                // first, the cart follows, and post search is added only if product search was
                // not. So at most one SEARCH button appears: with product and post search both set
                // to 1, the list is SEARCH, CART and isProductSearch is true.
                if (defaultData != null && defaultData!!.service == 4) {
                    if (defaultData?.theme?.dashboard_screen?.is_enable_posts_search?.toInt() == 1) {
                        optionList.add(AMSTitleBar.TitleBarButton.SEARCH)
                    }
                } else {
                    if (defaultData?.theme?.dashboard_screen?.is_enable_products_search?.toInt() == 1) {
                        isProductSearch = true
                        optionList.add(AMSTitleBar.TitleBarButton.SEARCH)
                    }

                    if (defaultData?.theme?.app_settings?.product_settings?.enable_cart_badge?.toInt() == 1) {
                        optionList.add(AMSTitleBar.TitleBarButton.CART)
                    }

                    if (!isProductSearch) {
                        if (defaultData?.theme?.dashboard_screen?.is_enable_posts_search?.toInt() == 1) {
                            optionList.add(AMSTitleBar.TitleBarButton.SEARCH)
                        }
                    }
                }

                binding.amsTitleBar.setRightButton(optionList)

                val title = defaultData?.theme?.base_style?.header_app_name
                // A null or empty header_app_name leaves the title bar heading as it is.
                if (title != null && title.length > 0) {
                    binding.amsTitleBar.setTitleBarHeading(title)
                }
            } else {
                binding.amsTitleBar.visibility = View.GONE
            }
            //loader
            defaultData?.theme?.app_settings?.web_view_settings?.let {
                // Without the field the loader setting stays as it is.
                if (it.show_native_loader != null)
                    webViewConfig.showNativeLoader = it.show_native_loader!! == 1
            }
            // Replaces the earlier true, so pull-to-refresh is on only when enable_pull_to_refresh
            // is 1; a missing field turns it off.
            webViewConfig.enablePullToRefresh =
                defaultData?.theme?.app_settings?.web_view_settings?.enable_pull_to_refresh == 1

            // The config is handed over here, before any page load below starts.
            amsWebView.setConfig(webViewConfig)

            try {
                // With no arguments, the !! throws and the catch leaves leftButtonType at BACK.
                // With fromBottom true, the left button becomes MENU or NONE, so back at the first
                // page finishes the activity instead of removing this fragment.
                val fromBottom = args?.getBoolean("fromBottom")
                if (fromBottom!!) {
                    if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                        leftButtonType = AMSTitleBar.TitleBarOptions.MENU
                        amsWebView.setLeftButton(leftButtonType)
                    } else {
                        leftButtonType = AMSTitleBar.TitleBarOptions.NONE
                        amsWebView.setLeftButton(leftButtonType)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            var url = args?.getString("url")

            if (URLUtil.isNetworkUrl(url)) {
            } else {
                url = "http://" + url
            }

            // In custom-API mode the url argument is not loaded; the page link comes from the
            // endpoint built from rest_base and id.
            if (args != null && args.getBoolean("custom_api")) {
                loadCustomApiUrl(
                    args?.getString("rest_base") ?: "",
                    args?.getString("id") ?: ""
                )
            } else {
                amsWebView.loadUrl(url!!)

                if (isNestedWebview) {
                    if (disableHeader) {
                        amsWebView.setHeaderVisibility(View.GONE, showFreePlan)
                    }
                }
            }
            //web view ads
            if (defaultData!!.theme?.app_monetization?.implementation_version
                    .isNullOrEmpty() || defaultData!!.theme?.app_monetization?.implementation_version == "1"
            ) {
                if (defaultData?.theme?.app_monetization?.android?.web_view_toggle?.toInt() == 1) {
                    // Only the first entry of web_view_ads is read; an empty list throws here and
                    // ends in the outer catch.
                    val web_view_ads = defaultData!!.theme?.app_monetization?.android?.web_view_ads?.get(0)
                    web_view_ads?.let { ad ->
                        // The ad views and the ad unit are looked up, but no ad is loaded here
                        amsWebView.getTopAdView()
                        amsWebView.getBottomAdView()
                        ad.ad_unit_id
                        ad.ad_position
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Builds the repository from the API client that ServiceLocator returns for apiClient.
     */
    override fun createPresenter(): WebviewRepository {
        return WebviewRepository(ServiceLocator.get(apiClient))
    }
    override fun getViewModelClass(): Class<WebViewModel>
    {
        return WebViewModel::class.java
    }
    /**
     * Builds the custom posts URL from api_ams_wc_get_custom_posts, starts the fetch in the view
     * model's scope, and loads the returned link once a success result arrives.
     */
    private fun loadCustomApiUrl(restBase: String?, id: String?) {
        var restBase = restBase
        var id = id
        // Empty parts are dropped and non-empty ones get a leading slash: restBase "pages" and id
        // "12" append "/pages/12", while two empty strings leave apiUrl unchanged.
        if (restBase!!.length > 0) restBase = "/$restBase"
        else restBase = ""
        if (id!!.length > 0) id = "/$id"
        else id = ""
        val apiUrl = defaultData?.api_version_info?.api_ams_wc_get_custom_posts?.apiUrl
        val customPostsUrl = apiUrl!! + restBase + id
        presenter.viewModelScope.launch { CustomApiDataFetchBlock(presenter, customPostsUrl)() }
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
        // Results other than Success are ignored, and the page stays as it is.
        presenter.webviewResult.observe(this.viewLifecycleOwner,
            Observer { webviewResult ->
                if (webviewResult is Result.Success<*>) {
                    val customApiWebview = webviewResult.value as CustomApiWebview
                    binding.customWebview.loadUrl(customApiWebview.link)
                }
            })
    }

    override fun onTitleBarLeftClick(
        titleBarOptions: AMSTitleBar.TitleBarOptions
    ) {
        // Passes the chosen left option and this fragment on to handleLeftButtonClick.
        handleLeftButtonClick(titleBarOptions, this)
    }

    override fun onTitleBarRightClick(
        titleBarButton: AMSTitleBar.TitleBarButton
    ) {
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val settings = ApiData.instance!!.getDefaultData(
            requireContext()
        ).theme?.app_settings
        // Reads the product search setting fresh on each click, replacing the value chosen while
        // the header was built.
        isProductSearch = settings?.product_settings?.show_product_search_bool == 1

        when (titleBarButton) {
            AMSTitleBar.TitleBarButton.CART -> {
                val cartFragment = CartFragment()
                openFragment(cartFragment)
            }
            AMSTitleBar.TitleBarButton.SEARCH -> {
                // The search screen gets fromSearch plus exactly one of search_product or
                // search_post, chosen by isProductSearch.
                val search = SearchFragment()
                val bundle = Bundle()
                bundle.putBoolean("fromSearch", true)
                if (isProductSearch) {
                    bundle.putBoolean("search_product", true)
                } else {
                    bundle.putBoolean("search_post", true)
                }
                search.arguments = bundle
                openFragment(search)
            }
            else -> {
            }
        }
    }

    override fun getFragmentApplication(): Application {
         return requireActivity().application
    }

    override fun onRefreshRequested() {
    }

    override fun onPageStarted() {
    }

    /**
     * Only nested pages react: both the frame and the web view take the reported height at full
     * width, so a height of 1800 makes both 1800 pixels tall.
     */
    override fun onContentHeightChanged(height: Int) {
        if (isNestedWebview) {
            amsWebView.setHeaderVisibility(View.GONE, showFreePlan)
            Log.d(
                CustomWebViewFragment::class.java.getName(),
                "inside change content height $height"
            )
            binding.frameLayout.minimumHeight = height
            binding.customWebview.minimumHeight = height
            val frameParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            binding.frameLayout.layoutParams = frameParams
            val webViewParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            binding.customWebview.layoutParams = webViewParams
            amsWebView.setshouldLoadUrlOnSameScreen(false)
        }
    }

    override fun onUrlChanged(url: String) {
    }

    override fun onPageLoaded() {
    }

    override fun onPageError() {
    }

    override fun onMenuButtonClick(
        titleBarOptions: AMSTitleBar.TitleBarOptions
    ) {
        // Only acts while the fragment is attached, since requireActivity would throw otherwise.
        if (isAdded) (requireActivity() as HomeActivity)
            .handleLeftButtonClick(titleBarOptions, this)
    }
    override fun createBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentCustomWebBinding {

        // Binds the layout by hand: it looks up the title bar first and the web view second.
        val view = inflater.inflate(
            R.layout.fragment_custom_web,
            container,
            false
        )
        // missingId names the view being looked up, so the exception reports the first one absent;
        // with the title bar present but no web view, the message names custom_webview.
        var missingId = R.id.ams_title_bar
        val amsTitleBar =
            ViewBindings.findChildViewById<AMSTitleBar>(
                view,
                R.id.ams_title_bar
            )
        if (amsTitleBar != null) {
            missingId = R.id.custom_webview
            val customWebview = ViewBindings.findChildViewById<AMSWebView>(
                view,
                R.id.custom_webview
            )
            if (customWebview != null) {
                // The root FrameLayout fills both the root slot and the frameLayout slot of the
                // binding.
                val frameLayout = view as FrameLayout
                return FragmentCustomWebBinding(frameLayout,
                    amsTitleBar,
                    customWebview,
                    frameLayout)
            }
        }
        val name = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $name")
    }

    override fun onWebViewClosed() {
         
    }
    override fun startIntentForResult(intent: Intent) {
        // The picked file or photo returns in onActivityResult, which passes it to the browser's
        // file path callback.
        startActivityForResult(intent, 32)  
    }
    /**
     * Opens the link in a new instance whose only argument is url, so the new screen is not
     * nested, not custom-API, and starts with a BACK button.
     */
    override fun openUrlInNewScreen(url: String) {
        Log.d(CustomWebViewFragment::class.java.getName(), "Redirect Fragment")
        val customWebView: Fragment = CustomWebViewFragment()
        val bundle = Bundle()
        bundle.putString("url", url)
        customWebView.arguments = bundle
        if (isAdded) {
            (requireActivity() as HomeActivity).addFragment(
                customWebView,
                true
            )
        }
    }

    override fun onTopRequested() {
        if (isAdded) (requireActivity() as HomeActivity).handleTopRequest()
    }

    override fun onMenuRequested() {
        if (isAdded) (requireActivity() as HomeActivity).openMenu()
    }

    /**
     * Passes the chooser result to the browser's pending file path callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The browser is read before the try block, so a null browser here is not caught.
        val browser = amsWebView.browser!!
        try {
            Log.d(
                "Base Library",
                "Inside Activity Results------------   $resultCode-----  $requestCode"
            )
            var results: Array<Uri>? = null
            try {
                // With RESULT_OK: no intent means the camera photo path; clipData gives one URI
                // per selected item; a single dataString gives one URI; and with neither, the
                // camera path is used again.
                if (resultCode == Activity.RESULT_OK) {
                    if (intent == null) {
                        // No data returned: the picture taken with the camera is used
                        results = arrayOf(Uri.parse(browser.cameraPhotoPath.toString()))
                    } else {
                        val dataString = intent.dataString
                        val clipData = intent.clipData
                        Log.d("Base Library", "--------Data String --- " + intent.dataString)
                        Log.d("Base Library", "--------clipData String --- " + intent.clipData)
                        if (clipData != null) {
                            results = Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
                        } else if (dataString != null) {
                            results = arrayOf(Uri.parse(dataString))
                        }
                        // With neither, the camera wrote the picture to the stored path.
                        else results = arrayOf(Uri.parse(browser.cameraPhotoPath.toString()))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A cancelled or failed pick still answers the callback, with an empty array.
            if (results == null) {
                browser.filePathCallback?.onReceiveValue(emptyArray())
            } else {
                browser.filePathCallback?.onReceiveValue(results)
            }
            // Clearing the callback ensures each chooser request is answered once and the next one
            // starts with its own callback.
            browser.filePathCallback = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is tied to this fragment's lifecycle and starts enabled, so it handles back
        // presses only while the fragment is active.
        val activity: ComponentActivity? = getActivity()
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    try {
                        // Back first steps through the page history; only when there is none left
                        // does leftButtonType decide between removing this fragment and finishing
                        // the activity.
                        if (amsWebView.browser!!.canGoBack()) {
                            amsWebView.browser!!.goBack()
                        } else {
                            try {
                                if (leftButtonType == AMSTitleBar.TitleBarOptions.BACK) {
                                    if (isAdded) {
                                        (requireActivity() as HomeActivity).removeFragment(
                                            this@CustomWebViewFragment
                                        )
                                    }
                                } else {
                                    requireActivity().finish()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d("Base Library", "OnHidden")
        // Pauses the browser while the fragment is hidden and resumes it when it is shown again;
        // each call is also made by name through reflection.
        if (hidden) {
            amsWebView.browser!!.onPause()
            try {
                val webViewClass = Class.forName("android.webkit.WebView")
                val method = webViewClass.getMethod("onPause")
                method.invoke(amsWebView.browser!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            amsWebView.browser!!.onResume()
            try {
                val webViewClass = Class.forName("android.webkit.WebView")
                val method = webViewClass.getMethod("onResume")
                method.invoke(amsWebView.browser!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun openHomeScreen() {
        if (isAdded) (requireActivity() as HomeActivity).openHomeScreen()
    }

    override fun onStart() {
        super.onStart()
        // The listener is stored on amsWebView so onStop can remove the same instance; with
        // pull-to-refresh off, swipe refresh is disabled instead.
        if (amsWebView.pullToRefreshEnabled) {
            val observer = amsWebView.browser?.viewTreeObserver!!
            val listener = WebViewScrollListener(amsWebView, 1)
            amsWebView.scrollChangedListener = listener
            observer.addOnScrollChangedListener(listener)
        } else {
            amsWebView.disableSwipeRefresh()
        }
    }

    override fun onStop() {
        super.onStop()
        // Removes the scroll listener stored in onStart.
        val observer = amsWebView.refreshLayout?.viewTreeObserver!!
        observer.removeOnScrollChangedListener(amsWebView.scrollChangedListener)
    }

    fun handleGeoPermissionResult(permissions: Array<String>, grantResults: IntArray) {
        val browser = binding.customWebview.browser!!
        Log.d("Base Library", "Geo Permission Called")
        // Permission counts as granted only when the first result is PERMISSION_GRANTED; an empty
        // result array counts as denied. Either way the answer goes to the stored geolocation
        // callback for the stored origin, with false as the third argument.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("Base Library", "Geo Permission granted")
            browser.geolocationCallback?.invoke(browser.geolocationOrigin, true, false)
        } else {
            Log.d("Base Library", "Geo Permission Denied")
            browser.geolocationCallback?.invoke(browser.geolocationOrigin, false, false)
        }
    }
}
