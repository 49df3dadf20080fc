/*
 * Runs the login screen. It reads DefaultData and turns its theme and settings into a
 * LoginFormConfig for the login view, then acts as that view's LoginListener for email
 * verification, registration, email, Facebook and Google login, terms, sign-up and navigation
 * home. Login calls go to the repository presenter through performLogin or coroutine blocks
 * launched in its viewModelScope, and their results come back through LiveData observers
 * registered at the end of onViewCreated. defaultData is assigned in onViewCreated, so every
 * listener method and the back handler depend on that having run first. persistLogin stores the
 * session, then fetchAuthCookies builds an Authorization header from the loginData property.
 */
package app.ui.fragments

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import app.h.k.l.z.android.R
import app.h.k.l.z.android.base.BaseActivity
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.facebook.FacebookLogin
import app.h.k.l.z.android.network.models.login.LoginData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.h.k.l.z.android.ui.activities.MainActivity
import app.ui.login.LoginListener
import app.ui.login.LoginFormConfig
import app.ui.login.FragmentContract
import app.ui.style.LoginStyle
import app.data.LoginRepository
import app.viewmodel.BaseFragment
import app.viewmodel.FacebookLoginCallback
import di.ServiceLocator
import config.AppConfig
import viewmodel.LoginViewModel
import viewmodel.ProfileSharedViewModel
import viewmodel.RegisterUserBlock
import viewmodel.VerifyUserBlock
import viewmodel.getUserCookies
import facebook.FacebookSignIn
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import kotlinx.coroutines.launch
import databinding.FragmentLoginBinding

/**
 * The generic arguments tie the fragment to LoginViewModel, its view binding and a LoginRepository
 * presenter, which the overrides below supply.
 */
class LoginFragment : BaseFragment<LoginViewModel, FragmentLoginBinding, LoginRepository>(), LoginListener,
    FragmentContract {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Scoped to the activity by activityViewModels, so other fragments in the same activity share
     * guestAllowed and profileData with this screen.
     */
    val viewModel: ProfileSharedViewModel by activityViewModels()

    /**
     * fetchAuthCookies reads this to build the Authorization header, so it must be assigned before
     * that runs; reading it unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var loginData: LoginData
    lateinit var defaultData: DefaultData

    /**
     * Created in onViewCreated and installed as the activity's loginManager; onActivityResult
     * forwards every result to it first.
     */
    var callbackManager: FacebookSignIn? = null

    /**
     * Stays true until guestAllowed emits; openHome uses it to choose between starting
     * HomeActivity and removing this fragment.
     */
    var isGuestAllowed = true

    /*================================================================
     *                    override methods implementation
     *================================================================*/
    override fun getViewModelClass(): Class<LoginViewModel>
        = LoginViewModel::class.java

    override fun createPresenter(): LoginRepository {
        // The repository built here is the presenter whose LiveData results onViewCreated observes
        // and whose viewModelScope runs the network blocks.
        return LoginRepository(ServiceLocator.get(apiClient))
    }

    override fun getFragmentApplication(): Application
        = requireActivity().application

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The images group belongs to MainActivity, so it is hidden only when that activity hosts
        // the login screen.
        if (requireActivity() is MainActivity) {
            (activity as MainActivity).mImagesGroup.visibility = View.GONE
        }


        viewModel.guestAllowed.observe(viewLifecycleOwner) {
            isGuestAllowed = it
        }

        // Registering as the activity's loginListener lets the activity call back into this
        // fragment; any exception here is printed and setup continues.
        try {
            if (requireActivity() is BaseActivity) {
                (requireActivity() as BaseActivity).loginListener = this
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // ApiData.instance is created on demand so the !! on the next line cannot fail.
        if (ApiData.instance == null) ApiData.instance = ApiData()
        defaultData = ApiData.instance!!.getDefaultData(requireContext())

        var headerImage = ""
        // Chooses whose folder holds the background image. A null theme id or one that converts to
        // 0 falls back to defaultData.user_id, and any other id, say 57, is used as is.
        val ams_user_id =
            if (defaultData.theme?.loginSignupScreen?.user_id == null) defaultData.user_id
            else {
                if (defaultData.theme?.loginSignupScreen?.user_id?.toInt() == 0)
                    defaultData.user_id
                else defaultData.theme?.loginSignupScreen?.user_id
            }

        // headerImage stays empty unless the theme names a logo file. The URL is aws_url, user_id,
        // app_id, the logo directory and the file name, and a null directory is written into the
        // string as the text null.
        defaultData.theme?.loginSignupScreen?.login_screen_app_logo_image?.let { logoImage ->
            headerImage =
                defaultData.aws_url + "/" + defaultData.user_id + "/" + defaultData.app_id + "/" +
                        defaultData.aws_directory?.loginRegister?.loginLogo?.logo +
                        logoImage
        }
        // Unlike the logo, the background path uses ams_user_id, so a theme-level user id can
        // point it at another folder.
        val loginBgImage = defaultData.aws_url + "/" + ams_user_id + "/" +
                defaultData.app_id + "/" +
                defaultData.aws_directory?.loginRegister?.loginBackground?.background +
                defaultData.theme?.loginSignupScreen?.login_screen_bg_image

        // An empty layout gives CENTER. A null layout skips that test, but let is called without
        // ?. so null reaches the when and lands in else, also CENTER. "up" gives TOP and "bottom"
        // or "down" give BOTTOM.
        val style = if (defaultData.theme?.loginSignupScreen?.login_screen_layout?.isEmpty() == true) {
            LoginStyle.Gravity.CENTER
        } else defaultData.theme?.loginSignupScreen?.login_screen_layout.let { loginLayout ->
            when (loginLayout) {
                "up" -> {
                    LoginStyle.Gravity.TOP
                }
                "bottom", "down" -> {
                    LoginStyle.Gravity.BOTTOM
                }
                "center" -> {
                    LoginStyle.Gravity.CENTER
                }
                else -> {
                    LoginStyle.Gravity.CENTER
                }
            }
        }
        // isNullOrEmpty covers both null and empty here, so the when only sees real strings;
        // unknown values such as "star" fall back to CIRCLE, as missing ones do.
        val shape = if (defaultData.theme?.loginSignupScreen?.login_screen_social_icons_shape.isNullOrEmpty()) {
            LoginStyle.IconShape.CIRCLE
        } else defaultData.theme?.loginSignupScreen?.login_screen_social_icons_shape.let { socialIconsShape ->
            when (socialIconsShape) {
                "circle" -> {
                    LoginStyle.IconShape.CIRCLE
                }
                "square" -> {
                    LoginStyle.IconShape.SQUARE
                }
                "oval" -> {
                    LoginStyle.IconShape.OVAL
                }
                "rectangle" -> {
                    LoginStyle.IconShape.RECTANGLE
                }
                else -> {
                    LoginStyle.IconShape.CIRCLE
                }
            }
        }

        // These defaults stand when general_settings is missing: email login and separator on,
        // both social logins off.
        var loginWithFacebook = false
        var loginWithGoogle = false
        var loginWithEmail = true
        var showSeparator = true

        defaultData.theme?.app_settings?.general_settings?.let {
            // A flag enables its login only when it converts to 1; null or any other value leaves
            // it false.
            loginWithGoogle = it.social_login_google_allowed_bool?.toInt() == 1
            loginWithFacebook = it.social_login_fb_allowed_bool?.toInt() == 1
            // A null or empty layout means the full-screen form, and there email login is forced
            // on whatever enable_login_with_email says.
            loginWithEmail = if (defaultData.theme?.loginSignupScreen?.login_screen_layout.isNullOrEmpty()) {
                true
            } else it.enable_login_with_email?.toInt() == 1
            // Hidden when both social logins are switched off
            showSeparator = if (it.social_login_fb_allowed_bool?.toInt() == 0 &&
                it.social_login_google_allowed_bool?.toInt() == 0
            ) {
                false
            } else loginWithEmail
        }
        binding.amsLoginView.setListener(this)
        binding.amsLoginView.setLoginConfig(LoginFormConfig().apply {
            backgroundImage = loginBgImage
            and = getString(R.string.and)
            appLogo = headerImage

            // btnLoginColor takes the whole converted color value, while the other colors below
            // take only its first string.
            defaultData.theme?.loginSignupScreen?.login_screen_button_color_object?.app_data?.let {
                btnLoginColor = AppConfig.toColorValue(it)
            }
            defaultData.theme?.loginSignupScreen?.login_screen_button_text_color_object?.app_data?.let {
                // The text color is set only when the converted list has at least one entry,
                // otherwise the config keeps its default.
                if (!AppConfig.toColorValue(it).colors.isNullOrEmpty())
                    btnTxtColor = AppConfig.toColorValue(it).colors?.get(0)
            }

            continueTitle = getString(R.string.continue_)

            confirmPasswordTitle = getString(R.string.email)
            forgetPassword = getString(R.string._forgot_password)
            withFacebook = loginWithFacebook
            withGoogle = loginWithGoogle
            withEmail = loginWithEmail
            withSeparator = showSeparator
            // Same null-or-empty layout test that forces email login above and that decides
            // parentFont further down.
            isFullScreen = defaultData.theme?.loginSignupScreen?.login_screen_layout.isNullOrEmpty()
            // The terms link shows only when a URL is configured, which is what lets
            // openTermsAndConditions use !! on that URL.
            withTermsAndConditions = !defaultData.theme?.app_settings?.general_settings?.website_terms_conditions_page_url.isNullOrEmpty()
            gravity = style
            newPassword = getString(R.string.password)

            // Each color block below follows one pattern: convert the theme's app_data and take
            // the first string, leaving the field unchanged when the object or the list is missing
            // or empty.
            defaultData.theme?.loginSignupScreen?.opacity_color_object?.app_data?.let { appData ->
                AppConfig.toColorValue(appData).colors?.let { strings ->
                    if (!strings.isNullOrEmpty()) {
                        alphaPrimary = strings.first()
                    }
                }
            }


            password = getString(R.string.password)
            defaultData.theme?.loginSignupScreen?.login_screen_primary_color_object?.app_data?.let { appData ->
                AppConfig.toColorValue(appData).colors?.let { strings ->
                    if (!strings.isNullOrEmpty()) {
                        primaryColor = strings.first()
                    }
                }
            }
            defaultData.theme?.loginSignupScreen?.login_screen_primary_text_color_object?.app_data?.let { appData ->
                AppConfig.toColorValue(appData).colors?.let { strings ->
                    if (!strings.isNullOrEmpty()) {
                        primaryTextColorSecondary = strings.first()
                    }
                }
            }

            privacy = getString(R.string.privacy)
            defaultData.theme?.loginSignupScreen?.login_screen_secondary_color_object?.app_data?.let { appData ->
                AppConfig.toColorValue(appData).colors?.let { strings ->
                    if (!strings.isNullOrEmpty()) {
                        secondaryColor = strings.first()
                    }
                }
            }
            defaultData.theme?.loginSignupScreen?.login_screen_secondary_text_color_object?.app_data?.let { appData ->
                AppConfig.toColorValue(appData).colors?.let { strings ->
                    if (!strings.isNullOrEmpty()) {
                        secondaryTextColor = strings.first()
                    }
                }
            }

            val guestBrowsingAllowed =
                defaultData.theme?.app_settings?.general_settings?.guest_browsing_allowed_bool
            // Guest browsing is offered when the flag is missing or converts to 1; for example 0
            // hides it.
            showGuestBrowsing = guestBrowsingAllowed == null || guestBrowsingAllowed.toInt() == 1

            socialIconShape = shape

            termsCondition = getString(R.string.terms_condition)
            defaultData.theme?.loginSignupScreen?.login_signup_screen_text_color_object?.app_data?.let { appData ->
                AppConfig.toColorValue(appData).colors?.let { list ->
                    if (!list.isNullOrEmpty()) {
                        defaultTextColor = list.first()
                    }
                }
            }

            // Missing font size and screen text become empty strings, so the config never receives
            // null for them.
            fontSize = defaultData.theme?.loginSignupScreen?.login_signup_screen_text_font_size ?: ""
            byCreating = getString(R.string.byCreating)
            loginSignupScreenText = defaultData.theme?.loginSignupScreen?.login_signup_screen_text ?: ""

            anEmailError = getString(R.string._email_empty)
            emailError = getString(R.string.valid_email)
            emptyPasswordError = getString(R.string.empty_password)
            // These run after the earlier assignments, so newPassword ends as
            // R.string.new_password and password is set again to the same string.
            newPassword = getString(R.string.new_password)
            password = getString(R.string.password)

            // isFullScreen was set earlier in this apply block, so the screen font family is
            // applied only to the full-screen layout.
            if (isFullScreen) {
                parentFont = defaultData.theme?.loginSignupScreen?.login_signup_screen_text_font_family
                    ?: ""
            }


        })
        defaultData.theme?.app_settings?.general_settings?.social_login_google_allowed_bool?.toInt()
        // A new FacebookSignIn is created for every view creation, replacing any earlier one held
        // by this fragment.
        callbackManager = FacebookSignIn()

        if (requireActivity() is BaseActivity && isAdded) {
            val baseActivity = requireActivity() as BaseActivity
            // The activity's loginManager is this fragment's callbackManager, so results forwarded
            // in onActivityResult reach the registered callback.
            baseActivity.loginManager = callbackManager
            // The !! holds because loginManager was assigned on the line above.
            val loginManager = baseActivity.loginManager!!
            val facebookCallback = FacebookLoginCallback(baseActivity)
            // FacebookLoginCallback gets the activity rather than this fragment, so the Facebook
            // result is handled at activity level.
            loginManager.registerCallback(facebookCallback)
        }

        // Each observer wraps this fragment and is tied to viewLifecycleOwner, so results stop
        // arriving once the view is destroyed.
        presenter.verifyUserResult.observe(viewLifecycleOwner, VerifyUserObserver(this))
        presenter.loginResult.observe(viewLifecycleOwner, LoginObserver(this))
        presenter.registerResult.observe(viewLifecycleOwner, RegisterResultObserver(this))
        presenter.cookiesResult.observe(viewLifecycleOwner, UserProfileObserver(this))
        presenter.profileResult.observe(viewLifecycleOwner, ProfileResultObserver(this))
        viewModel.profileData.observe(viewLifecycleOwner, ProfileSharedObserver(this))
    }

    /**
     * Marks the user as logged in, saves the given LoginData as JSON through ApiData, then
     * requests auth cookies. fetchAuthCookies reads the loginData property, not this parameter, so
     * the property must already hold matching tokens.
     */
    fun persistLogin(loginData: LoginData) {
        val sharedPreferences = requireContext().getSharedPreferences(
            "CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE
        )
        sharedPreferences.edit().also {
            it.putBoolean("isLoggedIn", true)
            // apply writes to disk in the background; the in-memory preferences change at once.
            it.apply()
        }
        if (ApiData.instance == null) ApiData.instance = ApiData()
        ApiData.instance!!.saveLoginData(requireContext(), Gson().toJson(loginData))
        fetchAuthCookies()
    }

    /*================================================
     *            LoginListener implementation
     *================================================*/
    override fun onCancel() {
    }

    /**
     * Hides the keyboard, shows the spinner and launches VerifyUserBlock with the verify URL; the
     * result comes back through verifyUserResult. A missing URL makes !! throw before anything
     * launches.
     */
    override fun verifyUser(email: String) {
        view?.let { currentView ->
            activity?.let { currentActivity ->
                val inputMethodManager =
                    currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentView.windowToken, 0)
            }
        }
        binding.progressBar.visibility = View.VISIBLE
        val verifyUserBlock = VerifyUserBlock(presenter,
            defaultData.api_version_info?.api_ams_wc_verify_user?.apiUrl!!,
            email
        )
        // viewModelScope belongs to the presenter, so the request runs until that ViewModel is
        // cleared, not only while this view exists.
        presenter.viewModelScope.launch { verifyUserBlock() }
    }

    override fun register(username: String, email: String) {
        view?.let { currentView ->
            activity?.let { currentActivity ->
                val inputMethodManager =
                    currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentView.windowToken, 0)
            }
        }
        binding.progressBar.visibility = View.VISIBLE
        // Same pattern as verifyUser, with the register URL, and the result comes back through
        // registerResult.
        val registerUserBlock = RegisterUserBlock(presenter,
            defaultData.api_version_info?.api_ams_wc_register?.apiUrl!!,
            username, email
        )
        presenter.viewModelScope.launch { registerUserBlock() }
    }

    override fun loginWithEmail(email: String, password: String) {
        view?.let { currentView ->
            activity?.let { currentActivity ->
                val inputMethodManager =
                    currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentView.windowToken, 0)
            }
        }
        binding.progressBar.visibility = View.VISIBLE
        // login_type marks the sign-in route: "0" here for email, "1" for Facebook and "2" for
        // Google; email login sends empty social token and id.
        presenter.performLogin(
            defaultData.api_version_info?.api_ams_wc_login?.apiUrl!!,
            HashMap<String, String>().apply {
                put("username", email)
                put("password", password)
                put("login_type", "0")
                put("social_access_token", "")
                put("social_id", "")
            }
        )
    }

    /**
     * Uses the FacebookSignIn that onViewCreated placed on the activity and asks for email and
     * public_profile; the result comes back through onActivityResult and the registered callback.
     * The cast throws if the host is not a BaseActivity.
     */
    override fun loginWithFacebook() {
        if (isAdded) {
            val baseActivity = requireActivity() as BaseActivity
            val launcher = baseActivity.loginManager
            if (launcher != null) {
                val permissions: List<String> = listOf("email", "public_profile")
                launcher.login(baseActivity, permissions)
            }
        }
    }

    /**
     * The !! relies on the terms link being shown only when this URL is non-empty.
     */
    override fun openTermsAndConditions() {
        val fragment = TermsConditionsFragment().apply {
            arguments = Bundle().also {
                it.putString("url", this@LoginFragment.defaultData.theme?.app_settings?.general_settings?.website_terms_conditions_page_url!!)
            }
        }
        // HomeActivity has its own openFragment; other hosts get an add into R.id.container on the
        // back stack, so back returns to the login screen underneath.
        if (requireActivity() is HomeActivity) {
            openFragment(fragment)
        } else {
            val supportFragmentManager = requireActivity().supportFragmentManager
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.container, fragment, null)
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    /**
     * With guests allowed, HomeActivity starts in a new, cleared task so back cannot return here.
     * Otherwise the host is cast to HomeActivity, and the cast throws if it is another activity.
     */
    override fun openHome() {
        if (isGuestAllowed) {
            Intent(requireActivity(), HomeActivity::class.java).also {
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                requireActivity().startActivity(it)
            }
        } else (requireActivity() as HomeActivity).removeFragment(this)
    }

    /**
     * Facebook login sends the account email as username, an empty password, login_type "1" and
     * the access token and id, each null replaced by an empty string.
     */
    override fun loginWithFacebookAccount(login: FacebookLogin) {
        try {
            binding.progressBar.visibility = View.VISIBLE
            presenter.performLogin(
                defaultData.api_version_info?.api_ams_wc_login?.apiUrl!!,
                HashMap<String, String>().apply {
                    put("username", login.email ?: "")
                    put("password", "")
                    put("login_type", "1")
                    put("social_access_token", login.token ?: "")
                    put("social_id", login.id ?: "")

                }
            )
        } catch (e: ApiException) {
            e.printStackTrace()
            Log.d(LoginFragment::class.java.name, "signInResult:failed code=" + e.statusCode)
        }
    }

    /**
     * Every result goes first to the Facebook callback manager; only request code 102 is then read
     * as a Google sign-in result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in failed, and the catch below logs its
                // status code instead of logging in.
                val account: GoogleSignInAccount = task.getResult(ApiException::class.java)
                binding.progressBar.visibility = View.VISIBLE
                presenter.performLogin(
                    defaultData.api_version_info?.api_ams_wc_login?.apiUrl!!,
                    HashMap<String, String>().apply {
                        put("username", account.email ?: "")
                        put("password", "")
                        // Google login sends login_type "2" with the account's id token and id; a
                        // null email, token or id becomes an empty string.
                        put("login_type", "2")
                        put("social_access_token", account.idToken ?: "")
                        put("social_id", account.id ?: "")
                    }
                )
            } catch (e: ApiException) {
                e.printStackTrace()
                Log.d(LoginFragment::class.java.name, "signInResult:failed code=" + e.statusCode)
            }
        }
    }

    /*================================================
     *                 Binding
     *================================================*/
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentLoginBinding {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        return FragmentLoginBinding.inflate(inflater, container, false)
    }

    /**
     * The back callback is registered with this fragment as lifecycle owner, so it is active only
     * while the fragment is started and is removed when it is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.onBackPressedDispatcher)?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    try {
                        // A missing guest flag counts as allowed; any exception in this handler,
                        // such as reading defaultData before onViewCreated assigns it, is printed.
                        val guestBrowsingAllowed =
                            defaultData.theme?.app_settings?.general_settings?.guest_browsing_allowed_bool
                                ?.let { it.toInt() == 1 } ?: true
                        // In HomeActivity with guests allowed, back just removes the login screen;
                        // anywhere else finishAffinity closes this activity and those below it
                        // with the same affinity.
                        if (requireActivity() is HomeActivity && guestBrowsingAllowed) {
                            (requireActivity() as HomeActivity).removeFragment(this@LoginFragment)
                        } else requireActivity().finishAffinity()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /*================================================
     *                  Helper methods
     *================================================*/

    fun fetchAuthCookies() {
        // Throws if the cookies URL is not configured; the result arrives through cookiesResult,
        // observed by UserProfileObserver.
        val authCookiesUrl = defaultData.api_version_info?.api_ams_wc_get_user_auth_cookies?.apiUrl!!
        // Header is token type, a space, then the access token; for example "Bearer" and "abc"
        // give "Bearer abc".
        val authorization = "${loginData.token_type} ${loginData.access_token}"
        presenter.viewModelScope.launch { presenter.getUserCookies(authCookiesUrl, authorization) }
    }

    override fun openSignUpScreen() {
        view?.let { currentView ->
            activity?.let { currentActivity ->
                val inputMethodManager =
                    currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentView.windowToken, 0)
            }
        }
        // The sign-up action opens a ForgotPasswordFragment, hosted the same way as the terms
        // screen: through openFragment in HomeActivity, otherwise added to R.id.container on the
        // back stack.
        val signupFragment = ForgotPasswordFragment()
        if (requireActivity() is HomeActivity) {
            openFragment(signupFragment)
        } else {
            val supportFragmentManager = requireActivity().supportFragmentManager
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.container, signupFragment, null)
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

}
