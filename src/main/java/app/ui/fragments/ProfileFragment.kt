/*
 * Builds the account screen and drives it from cached data and login state. onViewCreated reads
 * defaults, login data and the user profile through ApiData, and reads the logged-in flag from
 * shared preferences. It then fills the greeting, rewards text and chat row, and shows or hides
 * the menu rows to match. Network loads run in the ProfileRepository presenter's viewModelScope,
 * and their results come back through LiveData observers registered at the end of onViewCreated.
 * Every menu row routes its taps to onClick, which opens other fragments on HomeActivity, the
 * logout dialog or the delete sheet. A back-press callback registered in onCreate either finishes
 * the task or removes this fragment.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.mutableStateOf
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings

import app.api.ApiService
import app.api.Result
import app.data.ProfileRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.login.LoginData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import app.h.k.l.z.android.ui.activities.HomeActivity
import di.ServiceLocator
import app.viewmodel.BaseFragment
import app.viewmodel.BasePresenter
import coil.Coil
import coil.request.ImageRequest
import com.appmysite.baselibrary.composeview.AmsComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import config.AppConfig
import databinding.ProfileBinding
import extensions.gone
import extensions.visible
import kotlinx.coroutines.launch
import com.appmysite.baselibrary.titlebar.TitleBarListener
import fragments.SettingsFragment
import utils.ToastHelper
import viewmodel.ProfileSharedViewModel
import viewmodel.ProfileViewModel
import viewmodel.loadProfileCountry
import viewmodel.loadProfileUser

/**
 * Serves as its own title-bar listener and as the one click listener for every menu row, so
 * onClick tells rows apart only by the clicked view's ID.
 */
class ProfileFragment : BaseFragment<ProfileViewModel, ProfileBinding, ProfileRepository>(),
    TitleBarListener, View.OnClickListener {

    /**
     * Scoped to the activity, so the isRefresh, profileUpdated and isLoggedIn values it holds are
     * shared with other fragments of that activity; viewModel below is only another name for it.
     */
    val sharedViewModel: ProfileSharedViewModel by activityViewModels()
    private val viewModel get() = sharedViewModel
    private val vb get() = binding
    /**
     * Reads presenter, whose type is the ProfileRepository that createPresenter builds; the
     * profile and country loads and the deleteResult observer all go through it.
     */
    private val vm get() = presenter

    /**
     * Assigned in onViewCreated; fetchUserProfile, updateMenuVisibility and the login branch of
     * onClick read it, so calling them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var defaultData: DefaultData
    /**
     * Assigned only when the logout row is tapped; the negative button's lambda reads it later,
     * which works because create assigns it before show.
     */
    lateinit var mDialog: AlertDialog
    /**
     * When null, fetchUserProfile does nothing.
     */
    var loginData: LoginData? = null
    var userProfile: UserProfileData? = null
    /**
     * Starts false and is overwritten from shared preferences in onViewCreated before the greeting
     * and menu rows are set.
     */
    var isLoggedIn: Boolean = false

    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    /**
     * Inflates without attaching to the container, which only supplies layout params. Some IDs are
     * looked up only to confirm they exist, and their views are not passed to ProfileBinding.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ProfileBinding {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        // Every required child is looked up in order; the first missing one is reported by its ID
        var missingId = R.id.ams_compose_view
        // A lookup that yields null leaves this block early with missingId still holding the
        // failed ID. A full pass returns the binding straight from createBinding, so the code
        // after run executes only on failure.
        run {
            val amsComposeView = ViewLookup.findChildViewById(view, missingId) as AmsComposeView? ?: return@run
            missingId = R.id.ams_title_bar
            val amsTitleBar = ViewLookup.findChildViewById(view, missingId) as AMSTitleBar? ?: return@run
            missingId = R.id.cl_address
            val clAddress = ViewLookup.findChildViewById(view, missingId) as ConstraintLayout? ?: return@run
            missingId = R.id.cl_chat
            val clChat = ViewLookup.findChildViewById(view, missingId) as ConstraintLayout? ?: return@run
            missingId = R.id.cl_list
            // Checked for presence only; the view found is discarded.
            ViewLookup.findChildViewById(view, missingId) as ConstraintLayout? ?: return@run
            missingId = R.id.cl_login
            val clLogin = ViewLookup.findChildViewById(view, missingId) as ConstraintLayout? ?: return@run
            missingId = R.id.cl_logout
            val clLogout = ViewLookup.findChildViewById(view, missingId) as ConstraintLayout? ?: return@run
            missingId = R.id.cl_orders
            val clOrders = ViewLookup.findChildViewById(view, missingId) as ConstraintLayout? ?: return@run
            missingId = R.id.cl_password
            val clPassword = ViewLookup.findChildViewById(view, missingId) as ConstraintLayout? ?: return@run
            missingId = R.id.cl_profile
            val clProfile = ViewLookup.findChildViewById(view, missingId) as ConstraintLayout? ?: return@run
            missingId = R.id.cl_rewards
            val clRewards = ViewLookup.findChildViewById(view, missingId) as ConstraintLayout? ?: return@run
            missingId = R.id.cl_settings
            val clSettings = ViewLookup.findChildViewById(view, missingId) as ConstraintLayout? ?: return@run
            missingId = R.id.iv_address
            ViewLookup.findChildViewById(view, missingId) as ImageView? ?: return@run
            missingId = R.id.iv_chat
            val ivChat = ViewLookup.findChildViewById(view, missingId) as ImageView? ?: return@run
            missingId = R.id.iv_login
            ViewLookup.findChildViewById(view, missingId) as ImageView? ?: return@run
            missingId = R.id.iv_logout
            ViewLookup.findChildViewById(view, missingId) as ImageView? ?: return@run
            missingId = R.id.iv_orders
            ViewLookup.findChildViewById(view, missingId) as ImageView? ?: return@run
            missingId = R.id.iv_password
            ViewLookup.findChildViewById(view, missingId) as ImageView? ?: return@run
            missingId = R.id.iv_profile
            ViewLookup.findChildViewById(view, missingId) as ImageView? ?: return@run
            missingId = R.id.iv_rewards
            ViewLookup.findChildViewById(view, missingId) as ImageView? ?: return@run
            missingId = R.id.iv_settings
            ViewLookup.findChildViewById(view, missingId) as ImageView? ?: return@run
            missingId = R.id.tv_chat
            val tvChat = ViewLookup.findChildViewById(view, missingId) as TextView? ?: return@run
            missingId = R.id.tv_email
            val tvEmail = ViewLookup.findChildViewById(view, missingId) as TextView? ?: return@run
            missingId = R.id.tv_rewards
            val tvRewards = ViewLookup.findChildViewById(view, missingId) as TextView? ?: return@run
            missingId = R.id.tv_username
            val tvUsername = ViewLookup.findChildViewById(view, missingId) as TextView? ?: return@run
            missingId = R.id.tv_version_name
            val tvVersionName = ViewLookup.findChildViewById(view, missingId) as TextView? ?: return@run
            missingId = R.id.vw_address
            val vwAddress = ViewLookup.findChildViewById(view, missingId) ?: return@run
            missingId = R.id.vw_chat
            ViewLookup.findChildViewById(view, missingId) ?: return@run
            missingId = R.id.vw_login
            val vwLogin = ViewLookup.findChildViewById(view, missingId) ?: return@run
            missingId = R.id.vw_logout
            val vwLogout = ViewLookup.findChildViewById(view, missingId) ?: return@run
            missingId = R.id.vw_orders
            val vwOrders = ViewLookup.findChildViewById(view, missingId) ?: return@run
            missingId = R.id.vw_parent
            ViewLookup.findChildViewById(view, missingId) ?: return@run
            missingId = R.id.vw_password
            val vwPassword = ViewLookup.findChildViewById(view, missingId) ?: return@run
            missingId = R.id.vw_profile
            val vwProfile = ViewLookup.findChildViewById(view, missingId) ?: return@run
            missingId = R.id.vw_rewards
            val vwRewards = ViewLookup.findChildViewById(view, missingId) ?: return@run
            missingId = R.id.vw_settings
            val vwSettings = ViewLookup.findChildViewById(view, missingId) ?: return@run
            // The cast requires the layout root to be a ConstraintLayout, otherwise it throws
            // ClassCastException.
            return ProfileBinding(
                view as ConstraintLayout,
                amsComposeView, amsTitleBar, clAddress, clChat, clLogin,
                clLogout, clOrders, clPassword, clProfile,
                clRewards, clSettings, ivChat, tvChat, tvEmail,
                tvRewards, tvUsername, tvVersionName, vwAddress, vwLogin,
                vwLogout, vwOrders, vwPassword, vwProfile, vwRewards,
                vwSettings
            )
        }
        // Example: if cl_chat is absent, the walk stops with missingId equal to R.id.cl_chat, and
        // the message ends with that resource's full name.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun getViewModelClass(): Class<ProfileViewModel> {
        return ProfileViewModel::class.java
    }

    override fun createPresenter(): ProfileRepository {
        // The repository is built around whatever ServiceLocator returns for apiClient.
        return ProfileRepository(ServiceLocator.get(apiClient))
    }

    /**
     * Does not return the profile. The result reaches the screen through vm.userProfile and its
     * UserProfileObserver2.
     */
    fun fetchUserProfile() {
        loginData?.let { login ->
            val profileViewModel = vm
            // The !! throws NullPointerException when the defaults lack the user-profile endpoint.
            val apiUrl = defaultData.api_version_info?.api_ams_wc_get_user_profile?.apiUrl!!
            // Example: token_type "Bearer" and access_token "abc" give "Bearer abc".
            val token = "${login.token_type} ${login.access_token}"
            profileViewModel.viewModelScope.launch {
                profileViewModel.loadProfileUser(apiUrl, token)
            }
        }
    }

    /**
     * Rows come in pairs, a cl container and its vw view, and the two are toggled together. The
     * logged-in branch shows profile, logout, settings and password and hides login. The guest
     * branch does the reverse and hides the store rows.
     */
    fun updateMenuVisibility() {
        vb.apply {
            if (isLoggedIn) {
                // When service is not 5, the address, orders and rewards rows keep whatever
                // visibility they already had, so this call never hides them in the logged-in
                // branch.
                if (defaultData.service == 5) {
                    clAddress.visibility = View.VISIBLE
                    vwOrders.visibility = View.VISIBLE
                    clOrders.visibility = View.VISIBLE
                    clRewards.visibility = View.VISIBLE
                    vwRewards.visibility = View.VISIBLE
                    vwAddress.visibility = View.VISIBLE
                }
                clProfile.visible()
                vwProfile.visible()
                clLogout.visible()
                vwLogout.visible()
                clSettings.visible()
                vwSettings.visible()
                clPassword.visible()
                vwPassword.visible()
                clLogin.gone()
                vwLogin.gone()
                clDelete.visible()

            } else {

                // True only when the flag equals 1. The !! throws if any link in the theme chain,
                // or the flag itself, is null.
                val disableLoginSignup =
                    defaultData.theme?.app_settings?.general_settings?.disable_login_signup_module?.let { it == 1 }!!

                if (disableLoginSignup) {
                    clLogin.visibility = View.GONE
                    vwLogin.visibility = View.GONE
                } else {
                    clLogin.visibility = View.VISIBLE
                    vwLogin.visibility = View.VISIBLE
                }
                // Settings stays visible whether or not the user is logged in.
                clSettings.visible()
                vwSettings.visible()
                clProfile.gone()
                vwProfile.gone()
                clLogout.gone()
                vwLogout.gone()
                clPassword.gone()
                vwPassword.gone()
                clAddress.gone()
                vwAddress.gone()
                clOrders.gone()
                vwOrders.gone()
                clRewards.gone()
                vwRewards.gone()
                clDelete.gone()
            }
        }
    }

    /**
     * Example: with first_name "Ann" and last_name empty, the text is the hi string, a space, Ann,
     * then "!". If both names are empty it falls back to name, or to nothing, giving the hi string
     * followed by " !". If the user is logged in but userProfile is null, both texts are left
     * unchanged.
     */
    fun updateGreeting() {
        if (isLoggedIn) {
            userProfile?.let { user ->
                var greeting = getString(R.string.hi)

                greeting = if (user.first_name.isNullOrEmpty() && user.last_name.isNullOrEmpty()) {
                    "$greeting ${user.name ?: ""}"
                } else {
                    var updatedGreeting = greeting
                    if (!user.first_name.isNullOrEmpty()) {
                        updatedGreeting = "$updatedGreeting ${user.first_name}"
                    }
                    if (!user.last_name.isNullOrEmpty()) {
                        updatedGreeting = "$updatedGreeting ${user.last_name}"
                    }
                    updatedGreeting
                }
                greeting = "$greeting!"
                vb.tvUsername.text = greeting
                vb.tvEmail.text = user.email
            }
        } else {
            val greeting = "${getString(R.string.hi)} ${getString(R.string.guest)}"
            vb.tvUsername.text = greeting
            vb.tvEmail.text = ""
        }
    }

    /**
     * Search text is ignored on this screen.
     */
    override fun onSearchTextChanged(text: String) {

    }

    override fun onTitleBarLeftClick(options: AMSTitleBar.TitleBarOptions) {
        // Left title-bar taps are handed to handleLeftButtonClick together with this fragment.
        handleLeftButtonClick(options, this)
    }

    /**
     * Right title-bar taps are ignored.
     */
    override fun onTitleBarRightClick(action: AMSTitleBar.TitleBarButton) {

    }

    /**
     * A null view is ignored, and an ID that matches no row does nothing.
     */
    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {

                vb.clProfile.id -> {
                    val bundle = Bundle().apply {
                        // Names default to empty strings, but email may be put as null when there
                        // is no profile.
                        putString("first_name", userProfile?.first_name ?: "")
                        putString("last_name", userProfile?.last_name ?: "")
                        putString("email", userProfile?.email)
                    }
                    (requireActivity() as HomeActivity).addFragment(
                        fragment = EditProfileFragment2().apply {
                            arguments = bundle
                        }, backStack = true
                    )
                }

                vb.clOrders.id -> {
                    openFragment(MyOrdersFragment())
                }

                vb.clPassword.id -> {
                    (requireActivity() as HomeActivity).addFragment(
                        fragment = ChangePasswordFragment(),
                        backStack = true
                    )
                }

                vb.clLogin.id -> {
                    // The login screen opens only when store_authorization is nonzero. The shared
                    // isLoggedIn is first set to false, and LoggedInObserver and other observers
                    // of that value receive the change before navigation.
                    if (defaultData.store_authorization != 0) {
                        viewModel.isLoggedIn.value = false
                        (requireActivity() as HomeActivity).addFragment(
                            fragment = LoginFragment(),
                            backStack = true
                        )
                    }
                }

                vb.clLogout.id -> {
                    val logoutBuilder = AlertDialog.Builder(requireContext())
                    logoutBuilder.setMessage(getString(R.string.want_to_logout))
                    // DialogClickHandler is given this fragment and the code 0 to act on the
                    // confirmation.
                    logoutBuilder.setPositiveButton(
                        getString(R.string.yes), DialogClickHandler(this@ProfileFragment, 0)
                    )
                    logoutBuilder.setNegativeButton(getString(R.string.cancel)) { _, _ ->
                        mDialog.dismiss()
                    }
                    mDialog = logoutBuilder.create()
                    // Touching outside and pressing back both leave the dialog open, so only its
                    // two buttons close it.
                    mDialog.setCanceledOnTouchOutside(false)
                    mDialog.setCancelable(false)
                    mDialog.show()
                    // Button colors are set after show, because AlertDialog creates its buttons
                    // only once it is shown.
                    mDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
                    mDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.butBlue))
                }

                vb.clSettings.id -> {
                    (requireActivity() as HomeActivity).addFragment(
                        fragment = SettingsFragment(),
                        backStack = true
                    )
                }

                vb.clAddress.id -> {
                    (requireActivity() as HomeActivity).addFragment(
                        fragment = AddressFragment(),
                        backStack = true
                    )
                }

                vb.clChat.id -> {
                    (requireActivity() as HomeActivity).addFragment(
                        fragment = ChatFragment(),
                        backStack = true
                    )
                }

                // The sheet asks first; its delete button starts AccountDeleteCallback.
                vb.clDelete.id -> {
                    // The sheet receives bottom_sheet_screen set to "delete" and is shown in the
                    // child fragment manager with no tag.
                    AccountActionSheet().apply {
                        arguments = Bundle().apply { putString("bottom_sheet_screen", "delete") }
                        dismissCallback = AccountDeleteCallback(this@ProfileFragment)
                    }.show(childFragmentManager, null)
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            // Tying the callback to this fragment's lifecycle removes it when the fragment is
            // destroyed, and passing true enables it at once.
            it.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    try {
                        if (requireActivity() is HomeActivity) {
                            // Opened from the bottom bar, back finishes every activity in the
                            // task; otherwise only this fragment is removed from HomeActivity.
                            if (arguments?.getBoolean("fromBottom") == true) {
                                requireActivity().finishAffinity()
                            } else {
                                (requireActivity() as HomeActivity).removeFragment(this@ProfileFragment)
                            }
                        } else {
                            requireActivity().supportFragmentManager.popBackStack()
                        }
                    } catch (e: Exception) {
                        // Failures while handling back are printed and swallowed, so the press is
                        // consumed either way.
                        e.printStackTrace()
                    }
                }
            })
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ApiData is created lazily. The same null check is repeated before each later access.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        defaultData = ApiData.instance!!.getDefaultData(requireContext())

        vb.amsTitleBar.setTitleBarHeading(getString(R.string.myAccount))
        vb.amsTitleBar.setTitleBarListener(this)

        try {
            // When fromBottom is present and true, the left button is MENU or NONE, following
            // HomeActivity's menu setting. When it is present and false, no left button is set
            // here, and when it is absent the left button is BACK. A non-empty postTitle replaces
            // the heading.
            arguments?.let { args ->
                if (args.containsKey("fromBottom")) {
                    if (args.getBoolean("fromBottom")) {
                        if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                            vb.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.MENU)
                        } else {
                            vb.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.NONE)
                        }
                    }
                } else {
                    vb.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
                }

                if (args.containsKey("postTitle")) {
                    val title = args.getString("postTitle", "")
                    if (title.isNotEmpty()) {
                        vb.amsTitleBar.setTitleBarHeading(title)
                    }
                }
            }
        } catch (e: Exception) {

        }

        try {
            // A theme failure is printed and the screen goes on loading.
            vb.amsComposeView.applyTheme(AppConfig.getComposeTheme())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        vb.amsTitleBar.setTitleBackgroundColor(AppConfig.buildColor("#FFFFFF", "0"))
        vb.amsTitleBar.titleBarBackground?.setBackgroundColor(AppConfig.buildColor("#FFFFFF", "0"))
        // The version label is a fixed literal.
        vb.tvVersionName.text = "version 2.1.8"

        // Login state comes from preferences here, not from the
        // shared view model. It must be read before updateGreeting and updateMenuVisibility run
        // below.
        isLoggedIn =
            requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getBoolean("isLoggedIn", false)
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        // Cached login data; fetchUserProfile needs it to be non-null.
        loginData = ApiData.instance!!.getLoginData(requireContext())
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        userProfile = ApiData.instance!!.getUserProfileData(requireContext())

        // Example: a balance of 120 shows "120 pts". The text is left unchanged when there is no
        // cached profile.
        userProfile?.let {
            if (it.ams_rewards_points_balance == 0) {
                vb.tvRewards.text = "0 pts"
            } else {
                vb.tvRewards.text = "${userProfile?.ams_rewards_points_balance} pts"
            }
        }

        // Runs on the cached profile first; a fresh profile from fetchUserProfile arrives later
        // through its observer.
        updateGreeting()

        defaultData.theme?.let {
            it.base_style?.let { baseStyle ->

                baseStyle.header_secondary_color_object?.let { headerColor ->

                    headerColor.app_data?.let { appData ->
                        if (appData.colors.isNullOrEmpty().not()) {
                            // Only the first color entry is used. Color.parseColor throws
                            // IllegalArgumentException on a value it cannot parse, and nothing
                            // here catches it.
                            val colorVal = Color.parseColor(appData.colors.get(0).hex.toString())
                            vb.tvEmail.setTextColor(colorVal)
                            vb.tvUsername.setTextColor(colorVal)
                        }
                    }
                }
            }
        }

        val csModule = defaultData.theme?.subscription_add_ons?.customer_support_modules

        // The chat row is shown only when the module status is 1, showChatLinkInProfile is 1 and
        // at least one data entry has module_status 1. When data is null or empty inside these
        // checks, the row's visibility is left unchanged.
        if (defaultData.theme?.subscription_add_ons?.customer_support_modules?.status == 1) {

            if (defaultData.theme?.subscription_add_ons?.customer_support_modules?.chatSetting?.showChatLinkInProfile == 1) {

                if (csModule?.data.isNullOrEmpty().not()) {
                    val modules = csModule?.data
                    if (modules == null) {
                        vb.clChat.visibility = View.GONE
                    }

                    val isActive = modules!!.any {
                        it.module_status == 1
                    }

                    if (isActive) {
                        vb.clChat.visibility = View.VISIBLE
                        // An empty or missing link text falls back to "Chat".
                        vb.tvChat.text = if (csModule?.chatSetting?.chatLinkTextInProfile.isNullOrEmpty()) {
                            "Chat"
                        } else {
                            csModule?.chatSetting?.chatLinkTextInProfile ?: "Chat"
                        }

                        // Example: for aws_url A, user_id 7, app_id 3 and flaticon directory F,
                        // the prefix is A/7/3/F/, and the icon name is appended to it.
                        val iconUrl =
                            "${defaultData.aws_url}/${defaultData.user_id}/" +
                                    "${defaultData.app_id}/" +
                                    "${defaultData.aws_directory?.icons?.flaticon}/"

                        if (csModule?.chatSetting?.chatLinkIconNameInProfile.isNullOrEmpty().not()) {
                            val chatIconUrl = iconUrl + csModule?.chatSetting?.chatLinkIconNameInProfile

                            val chatIcon = vb.ivChat
                            val imageLoader = Coil.imageLoader(chatIcon.context)
                            val request = ImageRequest.Builder(chatIcon.context)
                                .data(chatIconUrl)
                                .target(chatIcon)
                                .build()
                            // Coil loads the icon asynchronously into ivChat; nothing here handles
                            // a failed load.
                            imageLoader.enqueue(request)
                        }

                    } else {
                        vb.clChat.visibility = View.GONE
                    }
                }

            } else {
                vb.clChat.visibility = View.GONE
            }

        } else {
            vb.clChat.visibility = View.GONE
        }

        // Needs isLoggedIn and defaultData, both set above.
        updateMenuVisibility()
        fetchUserProfile()
        val profileViewModel = vm
        // The !! throws when the defaults lack the countries endpoint, and it runs before any
        // click listener is attached.
        val countriesUrl = defaultData.api_version_info?.api_ams_wc_get_countries?.apiUrl!!
        profileViewModel.viewModelScope.launch {
            profileViewModel.loadProfileCountry(countriesUrl)
        }

        // Every row shares this fragment as its listener. The list returned by onEach is
        // discarded.
        vb.apply {
            listOf(
                clProfile,
                clAddress,
                clPassword,
                clSettings,
                clLogin,
                clLogout,
                clOrders,
                clChat,
                clDelete
            ).onEach { view ->
                view.setOnClickListener(this@ProfileFragment)
            }
        }

        // Bound to viewLifecycleOwner, so each observer stops when the view is destroyed and is
        // registered again on the next onViewCreated.
        viewModel.isRefresh.observe(viewLifecycleOwner, ApiRefreshObserver(this))
        viewModel.profileUpdated.observe(viewLifecycleOwner, ApiDataObserver(this))
        vm.userProfile.observe(viewLifecycleOwner, UserProfileObserver2(this))
        viewModel.isLoggedIn.observe(viewLifecycleOwner, LoggedInObserver(this))
        vm.countries.observe(viewLifecycleOwner, CountriesObserver(this))
        // A deleted account leaves the session as a guest's.
        vm.deleteResult.observe(viewLifecycleOwner) { result ->
            vb.progressBar.gone()
            // On success a GuestLoginStep is started with the guest name as state and false as its
            // flag; on failure the server message is shown, or plsTry when there is none.
            if (result is Result.Success) {
                GuestLoginStep(mutableStateOf(getString(R.string.guest)), mutableStateOf(false), this).onStepStart()
            } else if (result is Result.Failure) {
                ToastHelper.error(requireContext(), result.errorBody?.message ?: getString(R.string.plsTry)).show()
            }
        }
    }

    companion object {
        const val DEFAULT_TAB = 0

    }
}

/** The lookup this file's binding code names: ViewBindings under its former name. */
private object ViewLookup {
    /**
     * Returns null when no descendant has the ID, and that null is what triggers the early exits
     * in createBinding.
     */
    fun findChildViewById(view: View, id: Int): View? = ViewBindings.findChildViewById(view, id)
}
