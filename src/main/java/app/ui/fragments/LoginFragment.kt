package app.ui.fragments

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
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
import app.api.ApiService
import app.data.LoginRepository
import app.viewmodel.BaseFragment
import app.viewmodel.BasePresenter
import app.viewmodel.FacebookLoginCallback
import app.viewmodel.ServiceLocator
import app.viewmodel.AppConfig
import viewmodel.LoginViewModel
import viewmodel.ProfileSharedViewModel
import com.facebook.FacebookActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import app.ui.bindings.ProgressBinding

class LoginFragment : BaseFragment<LoginViewModel, ProgressBinding>(), LoginListener,
    FragmentContract {

    companion object {
        /**
         * Passed as the resolveActivity flags, meaning no extra match filtering.
         */
        const val DEFAULT_VALUE = 0
    }

    /**
     * Scoped to the activity, so guestAllowed and profileData are shared with other fragments of
     * the same activity.
     */
    private val viewModel: ProfileSharedViewModel by activityViewModels()

    lateinit var loginData: LoginData
    lateinit var defaultData: DefaultData

    /**
     * Null until onViewCreated runs; onActivityResult skips forwarding while it is null.
     */
    var callbackManager: ga.d_2? = null

    /**
     * Stays true until guestAllowed emits; openHome reads it.
     */
    var isGuestAllowed = true

    /*================================================================
     *                    override methods implementation
     *================================================================*/
    override val getViewModelClass: Class<LoginViewModel>
        get() = LoginViewModel::class.java

    override fun createPresenter(): BasePresenter {
        return LoginRepository(ServiceLocator.create(dataSource) as ApiService)
    }

    override val app: Application
        get() = requireActivity().application

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // mImagesGroup is hidden only when the host is a MainActivity.
        if (requireActivity() is MainActivity) {
            (activity as MainActivity).mImagesGroup.visibility = View.GONE
        }


        viewModel.guestAllowed.observe(viewLifecycleOwner) {
            isGuestAllowed = it
        }

        // Registers this fragment as the activity's loginListener; a failure is only printed and
        // the screen still loads.
        try {
            if (requireActivity() is BaseActivity) {
                (requireActivity() as BaseActivity).loginListener = this
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // ApiData.defaultData is created on demand so the !! on the next line cannot fail.
        if (ApiData.defaultData == null) ApiData.defaultData = ApiData()
        defaultData = ApiData.defaultData!!.getDefaultData(requireContext())

        var headerImage = ""
        // The theme's user_id wins only when it is set and not 0; e.g. theme user_id 0 or null
        // gives defaultData.user_id, 42 gives 42.
        val ams_user_id =
            if (defaultData.theme?.loginSignupScreen?.user_id == null) defaultData.user_id
            else {
                if (defaultData.theme?.loginSignupScreen?.user_id?.toInt() == 0)
                    defaultData.user_id
                else defaultData.theme?.loginSignupScreen?.user_id
            }

        // The logo path uses defaultData.user_id, unlike the background below, which uses
        // ams_user_id. Example: aws_url A, user 7, app 3, dir "logo/", image "a.png" give
        // "A/7/3/logo/a.png". headerImage stays "" without a logo image.
        defaultData.theme?.loginSignupScreen?.login_screen_app_logo_image?.let { logoImage ->
            headerImage =
                defaultData.aws_url + "/" + defaultData.user_id + "/" + defaultData.app_id + "/" +
                        defaultData.aws_directory?.loginRegister?.loginLogo?.logo +
                        logoImage
        }
        // Built even when no background image is configured.
        val loginBgImage = defaultData.aws_url + "/" + ams_user_id + "/" +
                defaultData.app_id + "/" +
                defaultData.aws_directory?.loginRegister?.loginBackground?.background +
                defaultData.theme?.loginSignupScreen?.login_screen_bg_image

        // An empty layout gives CENTER; null falls through to the else branch, so it is CENTER
        // too. Only "up", "bottom" and "down" change it.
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
        // Null, empty and unknown shapes all give CIRCLE.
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

        // These defaults stand when general_settings is null: email on, social logins off,
        // separator on.
        var loginWithFacebook = false
        var loginWithGoogle = false
        var loginWithEmail = true
        var showSeparator = true

        // Each flag enables only when it converts to exactly 1. The separator hides only when both
        // social flags convert to 0; a null flag leaves it following loginWithEmail.
        defaultData.theme?.app_settings?.general_settings?.let {
            loginWithGoogle = it.social_login_google_allowed_bool?.toInt() == 1
            loginWithFacebook = it.social_login_fb_allowed_bool?.toInt() == 1
            // With an empty layout (full screen) email login is forced on whatever
            // enable_login_with_email says.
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
        binding.amsLoginView.c(LoginFormConfig().apply {
            backgroundImage = loginBgImage
            and = getString(R.string.and)
            appLogo = headerImage

            defaultData.theme?.loginSignupScreen?.login_screen_button_color_object?.app_data?.let {
                btnLoginColor = AppConfig.colorFromAppData(it)
            }
            defaultData.theme?.loginSignupScreen?.login_screen_button_text_color_object?.app_data?.let {
                // Only the first entry of the color list is used.
                btnTxtColor = AppConfig.colorFromAppData(it).colors?.get(0)
            }

            continueTitle = getString(R.string.continue_)

            confirmPasswordTitle = getString(R.string.email)
            forgetPassword = getString(R.string._forgot_password)
            withFacebook = loginWithFacebook
            withGoogle = loginWithGoogle
            withEmail = loginWithEmail
            withSeparator = showSeparator
            // True exactly when the layout is null or empty; the parentFont step below reads this
            // back, so it must stay before that step.
            isFullScreen = defaultData.theme?.loginSignupScreen?.login_screen_layout.isNullOrEmpty()
            // The terms link appears only when a URL is set; openTermsAndConditions relies on that
            // with !!.
            withTermsAndConditions = !defaultData.theme?.app_settings?.general_settings?.website_terms_conditions_page_url.isNullOrEmpty()
            gravity = style
            newPassword = getString(R.string.password)

            defaultData.theme?.loginSignupScreen?.opacity_color_object?.app_data?.let { appData ->
                AppConfig.colorFromAppData(appData).colors?.let { strings ->
                    if (!strings.isNullOrEmpty()) {
                        // An empty list leaves alphaPrimary at its default; the same holds for
                        // each color block below.
                        alphaPrimary = mf.w_2.t0(strings)
                    }
                }
            }


            password = getString(R.string.password)
            defaultData.theme?.loginSignupScreen?.login_screen_primary_color_object?.app_data?.let { appData ->
                AppConfig.colorFromAppData(appData).colors?.let { strings ->
                    if (!strings.isNullOrEmpty()) {
                        primaryColor = mf.w_2.t0(strings)
                    }
                }
            }
            // Text colors go through colorFromHeader, the other colors through colorFromAppData.
            defaultData.theme?.loginSignupScreen?.login_screen_primary_text_color_object?.app_data?.let { appData ->
                AppConfig.colorFromHeader(appData).colors?.let { strings ->
                    if (!strings.isNullOrEmpty()) {
                        primaryTextColorSecondary = mf.w_2.t0(strings)
                    }
                }
            }

            privacy = getString(R.string.privacy)
            defaultData.theme?.loginSignupScreen?.login_screen_secondary_color_object?.app_data?.let { appData ->
                AppConfig.colorFromAppData(appData).colors?.let { strings ->
                    if (!strings.isNullOrEmpty()) {
                        secondaryColor = mf.w_2.t0(strings)
                    }
                }
            }
            defaultData.theme?.loginSignupScreen?.login_screen_secondary_text_color_object?.app_data?.let { appData ->
                AppConfig.colorFromHeader(appData).colors?.let { strings ->
                    if (!strings.isNullOrEmpty()) {
                        secondaryTextColor = mf.w_2.t0(strings)
                    }
                }
            }

            val guestBrowsingAllowed =
                defaultData.theme?.app_settings?.general_settings?.guest_browsing_allowed_bool
            // A missing flag shows guest browsing; otherwise only 1 shows it.
            showGuestBrowsing = guestBrowsingAllowed == null || guestBrowsingAllowed.toInt() == 1

            socialIconShape = shape

            termsCondition = getString(R.string.terms_condition)
            defaultData.theme?.loginSignupScreen?.login_signup_screen_text_color_object?.app_data?.let { appData ->
                AppConfig.colorFromAppData(appData).colors?.let { list ->
                    if (!list.isNullOrEmpty()) {
                        defaultTextColor = mf.w_2.t0(list)
                    }
                }
            }

            // Missing font size and text become "".
            fontSize = defaultData.theme?.loginSignupScreen?.login_signup_screen_text_font_size ?: ""
            byCreating = getString(R.string.byCreating)
            loginSignupScreenText = defaultData.theme?.loginSignupScreen?.login_signup_screen_text ?: ""

            anEmailError = getString(R.string._email_empty)
            emailError = getString(R.string.valid_email)
            emptyPasswordError = getString(R.string.empty_password)
            newPassword = getString(R.string.new_password)
            password = getString(R.string.password)

            if (isFullScreen) {
                parentFont = defaultData.theme?.loginSignupScreen?.login_signup_screen_text_font_family
                    ?: ""
            }


        })
        defaultData.theme?.app_settings?.general_settings?.social_login_google_allowed_bool?.toInt()
        r9.x_2.k(requireActivity())
        callbackManager = ga.d_2()

        if (requireActivity() is BaseActivity && isAdded) {
            val baseActivity = requireActivity() as BaseActivity
            // qa.y_2.i is filled on first use under a lock on qa.y_2.f and reused afterwards.
            if (qa.y_2.i == null) {
                synchronized(qa.y_2.f) {
                    qa.y_2.i = qa.y_2()
                }
            }
            baseActivity.loginManager = qa.y_2.i
            // The activity gets a new ga.d_2 each time the view is created, separate from this
            // fragment's callbackManager.
            baseActivity.callbackManager = ga.d_2()
            val loginManager = baseActivity.loginManager!!
            val activityCallbackManager = baseActivity.callbackManager
            val facebookCallback = FacebookLoginCallback(baseActivity)
            if (activityCallbackManager !is ga.d_2) {
                throw r9.q("Unexpected CallbackManager, please use the provided Factory.")
            }
            val requestCode = ga.d_2.c_2.Login.a()
            activityCallbackManager.a.put(requestCode, qa.w_2(loginManager, facebookCallback))
        }

        (requireViewModel() as LoginViewModel).verifyUserResponse.observe(viewLifecycleOwner, VerifyUserObserver(this))
        (requireViewModel() as LoginViewModel).loginResponse.observe(viewLifecycleOwner, LoginObserver(this))
        (requireViewModel() as LoginViewModel).loginResultResponse.observe(viewLifecycleOwner, LoginResultObserver(this))
        (requireViewModel() as LoginViewModel).userProfileResponse.observe(viewLifecycleOwner, UserProfileObserver(this))
        (requireViewModel() as LoginViewModel).loadingState.observe(viewLifecycleOwner, LoadingStateObserver(this))
        // All observers are tied to viewLifecycleOwner, so they detach with the view and are
        // attached again on the next onViewCreated.
        viewModel.profileData.observe(viewLifecycleOwner, ProfileSharedObserver(this))
    }

    /**
     * Sets the isLoggedIn flag, stores loginData as JSON, then requests auth cookies.
     * fetchAuthCookies reads the loginData property, not this parameter, so that property must
     * already be assigned or it throws UninitializedPropertyAccessException.
     */
    fun persistLogin(loginData: LoginData) {
        val sharedPreferences = requireContext().getSharedPreferences(
            "CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE
        )
        sharedPreferences.edit().also {
            it.putBoolean("isLoggedIn", true)
            // apply() writes asynchronously, so the flag may not be on disk yet when
            // fetchAuthCookies starts.
            it.apply()
        }
        if (ApiData.defaultData == null) ApiData.defaultData = ApiData()
        ApiData.defaultData!!.saveLoginData(requireContext(), Gson().toJson(loginData))
        fetchAuthCookies()
    }

    /*================================================
     *            LoginListener implementation
     *================================================*/
    override fun onCancel() {
    }

    override fun verifyUser(email: String) {
        // The keyboard is hidden only while both the view and the activity exist.
        view?.let { currentView ->
            activity?.let { currentActivity ->
                val inputMethodManager =
                    currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentView.windowToken, 0)
            }
        }
        binding.progressBar.visibility = View.VISIBLE
        requireViewModel().verifyUserBlock(
            defaultData.api_version_info?.api_ams_wc_verify_user?.apiUrl!!,
            email
        )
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
        requireViewModel().registerUserBlock(
            defaultData.api_version_info?.api_ams_wc_register?.apiUrl!!,
            username, email
        )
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
        // login_type "0" marks email login, with the social fields sent as empty strings.
        requireViewModel().loginBlock(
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
     * Does nothing when the fragment is not added or the activity has no loginManager; the host
     * must be a BaseActivity or the cast throws.
     */
    override fun loginWithFacebook() {
        if (isAdded) {
            val baseActivity = requireActivity() as BaseActivity
            val launcher = baseActivity.loginManager
            if (launcher != null) {
                // Every requested permission is checked first; one flagged by qa.y_2.a_2.a aborts
                // with r9.q before any request or activity is created.
                val permissions: List<String> = pa.b_2.J("email", "public_profile")
                for (permission in permissions) {
                    if (qa.y_2.a_2.a(permission)) {
                        throw r9.q("Cannot pass a publish or manage permission ($permission) to a request for read authorization")
                    }
                }
                val loginRequest = qa.s(permissions)
                androidx.lifecycle.q0_2.J(
                    qa.y_2.h,
                    "You're calling logging in Facebook with an activity supports androidx activity result APIs. Please follow our document to upgrade to new APIs to avoid overriding onActivityResult()."
                )
                // Falls back to a plain challenge when hashing is not available
                var codeVerifier: String = loginRequest.c
                var codeChallengeMethod = qa.a_2.S256
                try {
                    // If this throws r9.q, codeVerifier still holds loginRequest.c unchanged, so
                    // the value sent equals the raw verifier and the method is switched to PLAIN
                    // to match.
                    codeVerifier = d5.g0_2.l(codeVerifier)
                } catch (e: r9.q) {
                    codeChallengeMethod = qa.a_2.PLAIN
                }

                val request = qa.r_2.d_2(
                    launcher.a,
                    mf.w_2.X0(loginRequest.a),
                    launcher.b,
                    launcher.d,
                    r9.x_2.b(),
                    UUID.randomUUID().toString(),
                    launcher.e,
                    loginRequest.b,
                    loginRequest.c,
                    codeVerifier,
                    codeChallengeMethod
                )
                request.p = r9.a_2.b_2.c()
                request.t = null
                request.u = false
                request.w = false
                request.x =
                    false

                val loggerImpl = qa.y_2.b_2.a.a(baseActivity)

                if (loggerImpl != null) {
                    // request.w was set to false a few lines above, so this always picks
                    // "fb_mobile_login_start" here.
                    val eventName =
                        if (request.w) "foa_mobile_login_start" else "fb_mobile_login_start"
                    // Logging is skipped when la.a_2.b reports the logger, and any Throwable while
                    // logging goes to la.a_2.a, so logging never stops the login from starting.
                    if (!la.a_2.b(loggerImpl)) {
                        try {
                            val extras = qa.v_2.a_2.a(request.o)
                            try {
                                val loginConfig = JSONObject()
                                loginConfig.put(
                                    "login_behavior",
                                    request.k.toString()
                                )
                                loginConfig.put(
                                    "request_code",
                                    ga.d_2.c_2.Login.a()
                                )
                                loginConfig.put(
                                    "permissions",
                                    TextUtils.join(",", request.l)
                                )
                                loginConfig.put(
                                    "default_audience",
                                    request.m.toString()
                                )
                                loginConfig.put(
                                    "isReauthorize",
                                    request.p
                                )
                                val str: String? = loggerImpl.c
                                if (str != null) {
                                    loginConfig.put("facebookVersion", str)
                                }
                                val behavior = request.v
                                if (behavior != null) {
                                    loginConfig.put("target_app", behavior.k)
                                }
                                // A JSONException while building loginConfig is swallowed, so the
                                // event is still logged, just without the 6_extras entry.
                                extras.putString("6_extras", loginConfig.toString())
                            } catch (e: JSONException) {
                            }
                            loggerImpl.b.a(extras, eventName)
                        } catch (e: Throwable) {
                            la.a_2.a(loggerImpl, e)
                        }
                    }
                }

                // Registers the login result callback unless one is already present
                val callbackRegistry = ga.d_2.b
                val loginRequestCode = ga.d_2.c_2.Login
                val requestCode = loginRequestCode.a()
                val staticCallback = qa.x_2(launcher)
                // The check and the put share one lock, so concurrent callers cannot both insert;
                // the first callback registered for the code stays and later staticCallback
                // instances are dropped.
                synchronized(callbackRegistry) {
                    val staticCallbacks = ga.d_2.c
                    if (!staticCallbacks.containsKey(requestCode)) {
                        staticCallbacks.put(requestCode, staticCallback)
                    }
                }

                var started = false
                val intent = Intent()
                intent.setClass(r9.x_2.a(), FacebookActivity::class.java)
                intent.action = request.k.toString()
                val bundle = Bundle()
                bundle.putParcelable("request", request)
                intent.putExtra("com.facebook.LoginFragment:Request", bundle)
                // resolveActivity with no flags returns null when nothing handles the intent; then
                // no start is attempted and the failure path below runs.
                if (r9.x_2.a().packageManager
                        .resolveActivity(intent, DEFAULT_VALUE) != null
                ) {
                    try {
                        baseActivity.startActivityForResult(intent, loginRequestCode.a())
                        started = true
                    } catch (e: ActivityNotFoundException) {
                        // Reported below as not started
                    }
                }
                if (!started) {
                    val exception = r9.q(
                        "Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest."
                    )
                    // The failure is reported with ERROR before the exception is thrown, and the
                    // throw reaches the caller of loginWithFacebook.
                    qa.y_2.a(baseActivity, qa.r_2.e_2.a_2.ERROR, null, exception, false, request)
                    throw exception
                }
            }
        }
    }

    /**
     * Needs a terms URL, which withTermsAndConditions guarantees before the link is shown; !!
     * throws without one.
     */
    override fun openTermsAndConditions() {
        val fragment = TermsConditionsFragment().apply {
            arguments = Bundle().also {
                it.putString("url", this@LoginFragment.defaultData.theme?.app_settings?.general_settings?.website_terms_conditions_page_url!!)
            }
        }
        // HomeActivity hosts use addFragment; other hosts get a manual transaction on
        // R.id.container.
        if (requireActivity() is HomeActivity) {
            addFragment(fragment)
        } else {
            val supportFragmentManager = requireActivity().supportFragmentManager
            val transaction = androidx.fragment.app.a_2(supportFragmentManager)
            transaction.d(R.id.container, fragment, null, 1)
            transaction.c()
            transaction.g()
        }
    }

    /**
     * With guests allowed, NEW_TASK and CLEAR_TASK make HomeActivity the root, so back does not
     * return to login; otherwise the host must be a HomeActivity or the cast throws.
     */
    override fun openHome() {
        if (isGuestAllowed) {
            Intent(requireActivity(), HomeActivity::class.java).also {
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                requireActivity().startActivity(it)
            }
        } else (requireActivity() as HomeActivity).removeFragment(this)
    }

    override fun loginWithFacebookAccount(login: FacebookLogin) {
        try {
            binding.progressBar.visibility = View.VISIBLE
            requireViewModel().loginBlock(
                defaultData.api_version_info?.api_ams_wc_login?.apiUrl!!,
                HashMap<String, String>().apply {
                    put("username", login.email ?: "")
                    put("password", "")
                    // login_type "1" marks Facebook; the email is the username and the password is
                    // empty.
                    put("login_type", "1")
                    put("social_access_token", login.token ?: "")
                    put("social_id", login.id ?: "")

                }
            )
        } catch (e: ApiException) {
            e.printStackTrace()
            androidx.lifecycle.q0_2.v(LoginFragment::class.java.name, "signInResult:failed code=" + e.statusCode)
        }
    }

    /**
     * Every result goes to callbackManager first, before super; only request code 102 is read as a
     * Google sign-in result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.a(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in failed; the progress bar is only
                // shown after an account is obtained, so a failure leaves it hidden.
                val account: GoogleSignInAccount = task.getResult(ApiException::class.java)
                binding.progressBar.visibility = View.VISIBLE
                requireViewModel().loginBlock(
                    defaultData.api_version_info?.api_ams_wc_login?.apiUrl!!,
                    HashMap<String, String>().apply {
                        put("username", account.email ?: "")
                        put("password", "")
                        // login_type "2" marks Google; the ID token is sent as
                        // social_access_token.
                        put("login_type", "2")
                        put("social_access_token", account.idToken ?: "")
                        put("social_id", account.id ?: "")
                    }
                )
            } catch (e: ApiException) {
                e.printStackTrace()
                androidx.lifecycle.q0_2.v(LoginFragment::class.java.name, "signInResult:failed code=" + e.statusCode)
            }
        }
    }

    /*================================================
     *                 Binding
     *================================================*/
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ProgressBinding {
        return ProgressBinding.inflate(inflater, container, false)
    }

    /**
     * The callback is bound to this fragment's lifecycle, so it only handles back presses while
     * the fragment is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.onBackPressedDispatcher)?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // defaultData is assigned in onViewCreated; a back press before that throws
                    // UninitializedPropertyAccessException, which is caught and printed, so the
                    // press then does nothing.
                    try {
                        val guestBrowsingAllowed =
                            defaultData.theme?.app_settings?.general_settings?.guest_browsing_allowed_bool
                                ?.let { it.toInt() == 1 } ?: true
                        // A missing guest flag counts as allowed. Without HomeActivity or guest
                        // access, finishAffinity closes every activity of this task affinity.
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
        // The second argument is token_type and access_token joined by a space, e.g. "Bearer" and
        // "abc" give "Bearer abc".
        requireViewModel().executeCall(
            defaultData.api_version_info?.api_ams_wc_get_user_auth_cookies?.apiUrl!!,
            "${loginData.token_type} ${loginData.access_token}"
        )
    }

    override fun openSignUpScreen() {
        view?.let { currentView ->
            activity?.let { currentActivity ->
                val inputMethodManager =
                    currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentView.windowToken, 0)
            }
        }
        val signupFragment = ForgotPasswordFragment()
        if (requireActivity() is HomeActivity) {
            addFragment(signupFragment)
        } else {
            val supportFragmentManager = requireActivity().supportFragmentManager
            val transaction = androidx.fragment.app.a_2(supportFragmentManager)
            transaction.d(R.id.container, signupFragment, null, 1)
            transaction.c()
            transaction.g()
        }
    }

}
