package fragments

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBindings
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.settings.SettingsData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.ui.fragments.ChatFragment
import app.ui.fragments.LanguageFragment
import app.ui.fragments.MultiSiteFragment
import app.ui.fragments.TermsConditionsFragment
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.settings.AMSSettingViewCompose
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import app.data.SettingsRepository
import databinding.FragmentSettingsComposeBinding
import di.ServiceLocator
import settings.SettingsListener
import settings.SettingsState
import viewmodel.SettingsViewModel

/**
 * Builds one SettingsState from cached default data, settings data and stored preferences, hands
 * it to the settings view, and serves as that view's listener so taps on its rows open the
 * matching screens.
 */
class SettingsFragment :
    BaseFragment<SettingsViewModel, FragmentSettingsComposeBinding, SettingsRepository>(),
    SettingsListener {

    /**
     * Scoped to the hosting activity, so other fragments in the same activity that request it
     * share this instance.
     */
    private val viewModel: SettingsViewModel by activityViewModels()
    /**
     * Filled in onViewCreated from ApiData and used only to look up the currency entry.
     */
    private var settingsData: SettingsData? = null

    /**
     * A single state object is reused: onViewCreated fills every field, and onResume changes only
     * the notification flag before pushing the state again.
     */
    private val state = SettingsState()

    /**
     * Assigned in onViewCreated, and the open* callbacks read it, so those callbacks depend on the
     * view having been created first.
     */
    private lateinit var defaultData: DefaultData

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentSettingsComposeBinding {
        // Inflated without attaching to the container; the root is later cast to RelativeLayout,
        // so the layout root must be one.
        val view = inflater.inflate(R.layout.fragment_settings_compose, container, false)
        // Fails at once with the resource name when the layout lacks the settings view, rather
        // than building a binding around a null child.
        val settingsView = ViewBindings.findChildViewById<AMSSettingViewCompose>(view, R.id.settings_view)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.settings_view)
            )
        return FragmentSettingsComposeBinding(view as RelativeLayout, settingsView)
    }

    override fun createPresenter(): SettingsRepository {
        // The repository gets its client from the service locator, keyed by the base class's
        // apiClient.
        return SettingsRepository(ServiceLocator.get(apiClient))
    }

    override fun getViewModelClass(): Class<SettingsViewModel> {
        return SettingsViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so the callback only handles back
        // presses while the fragment is started and is dropped when it is destroyed; being
        // enabled, it consumes every back press it receives.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                try {
                    // A HomeActivity host removes the fragment through its own method; any other
                    // host simply pops the fragment back stack.
                    if (requireActivity() is HomeActivity) {
                        (requireActivity() as HomeActivity).removeFragment(this@SettingsFragment)
                    } else {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                } catch (e: Exception) {
                    // Any failure here, such as requireActivity throwing when the fragment is
                    // detached, is printed and the back press is still consumed.
                    e.printStackTrace()
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ApiData singleton is created on demand before cached data is read from it.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        defaultData = ApiData.instance!!.getDefaultData(requireContext())

        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        settingsData = ApiData.instance!!.getSettingsData(requireContext())

        var title = getString(R.string.settings)
        // BACK is the default and changes only when the "fromBottom" argument is present and true.
        var titleBarOptions = AMSTitleBar.TitleBarOptions.BACK
        try {
            val argument = arguments
            if (argument != null) {
                if (argument.containsKey("fromBottom")) {
                    if (argument.getBoolean("fromBottom")) {
                        // If the host is not a HomeActivity, the cast throws and the outer catch
                        // keeps the BACK option.
                        if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                            titleBarOptions = AMSTitleBar.TitleBarOptions.MENU
                        }else{
                            titleBarOptions = AMSTitleBar.TitleBarOptions.NONE
                        }
                    }
                }
                try {
                    if (argument.containsKey("postTitle")) {
                        // A null "postTitle" value keeps the default settings title.
                        title = argument.getString("postTitle") ?: title
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }catch (e: Exception){
        }
        var chatTitle = getString(R.string._chatwithus)
        var isCustomerSupportEnabled = false
        var isLanguageEnabled = false
        var language = ""
        try {
            // The chat row is enabled only when add-ons exist, customer support status is 1,
            // showChatLinkInSettings is 1, and at least one module has module_status 1; for
            // example, statuses [0, 1] give true, while an empty or null module list gives false.
            isCustomerSupportEnabled = if(defaultData.theme?.subscription_add_ons==null) {
                false
            }else {
                if (defaultData.theme?.subscription_add_ons?.customer_support_modules?.status == 1) {
                    if (defaultData.theme?.subscription_add_ons?.customer_support_modules?.chatSetting?.showChatLinkInSettings == 1) {
                        val isEnabled =
                            defaultData.theme?.subscription_add_ons?.customer_support_modules?.data?.any { it.module_status == 1 }
                                ?: false
                        // Custom link text replaces the chat title only when it is non-empty;
                        // missing text falls back to the default chat string.
                        val chatLinkText =
                            defaultData.theme?.subscription_add_ons?.customer_support_modules?.chatSetting?.chatLinkTextInSettings
                                ?: resources.getString(R.string._chatwithus)
                        if (chatLinkText.isNotEmpty()) {
                            chatTitle = chatLinkText
                        }
                        isEnabled
                    } else {
                        false
                    }
                } else {
                    false
                }
            }

            // Enabled only when the language feature status is exactly 1; a missing feature or any
            // other status gives false.
            isLanguageEnabled =
                if (defaultData.theme?.subscription_add_ons?.language_support_feature == null) {
                    false
                } else {
                    defaultData.theme?.subscription_add_ons?.language_support_feature?.status == 1
                }

            // The stored language is only shown when the language feature is enabled
            language = if (isLanguageEnabled) {
                val sharedPreference =
                    requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                // When the stored language is empty, "English (UK)" is written back with apply,
                // which saves asynchronously, and is shown immediately.
                sharedPreference.getString("language", "")
                    .toString().ifEmpty {
                        val editor = requireContext().getSharedPreferences(
                            "CMS_SHARED_PREFERENCES",
                            Context.MODE_PRIVATE
                        ).edit()
                        val languageName = "English (UK)"
                        editor.putString("language", languageName)
                        editor.apply()
                        languageName
                    }
            } else {
                ""
            }
        } catch (e: Exception) {
            // A failure anywhere in the block clears the language, but flags already assigned
            // earlier in it keep their values.
            e.printStackTrace()
            language = ""
        }

        // Connected is true only when the multisite feature status is 1 and the connected stores
        // list is non-null and non-empty.
        val isMultisiteEnabled =
            defaultData.theme?.subscription_add_ons?.multisite_support_feature?.status == 1
        val multisiteConnected =
            if (isMultisiteEnabled) {
                defaultData.multisite_connected_stores != null && defaultData.multisite_connected_stores?.isNotEmpty() == true
            } else {
                false
            }

        val sharedPreference = requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
        val mAppName = sharedPreference.getString("MergeAppName", "").toString()
        val isMergeApp = if (mAppName.isNotEmpty()) mAppName == "0" else false

        val currency = settingsData?.let {
            // Without that entry the currency is empty.
            if (it.none { it.id == "woocommerce_currency" }) return@let ""
            // first cannot throw here because the early return covers a list with no matching
            // entry; if several entries match, the earliest wins.
            val currencyValue = it.first { it.id == "woocommerce_currency" }.value
            currencyValue
        }.toString().ifEmpty { "" }

        // Currency
        val currencyIsPremium: Int? = 1
        val isCurrencyEnabled = currencyIsPremium == 1

        // The terms row counts as present only when the page URL is both non-null and non-empty.
        val hasTermsPage = defaultData.theme?.app_settings?.general_settings?.website_terms_conditions_page_url.isNullOrEmpty().not()

        state.isCurrencyEnabled = isCurrencyEnabled
            state.isLanguageEnabled = isLanguageEnabled
            state.isCustomerSupportEnabled = isCustomerSupportEnabled
            state.hasTermsPage = hasTermsPage
            state.isMultisiteConnected = multisiteConnected
            // Requires the service value to be exactly 5 and a non-empty currency; with no
            // currency entry this stays false.
            state.isServiceEnabled = defaultData.service == 5 && currency.isNotEmpty()

            // Registering the fragment as listener routes row taps back to the open* methods
            // below.
            state.listener = this
            state.titleBarOptions = titleBarOptions
            state.title = title
            state.version = "Version 2.1.8"
            // Read once here at view creation; onResume re-reads it.
            state.isNotificationsEnabled = notificationsEnabled()
            state.chatTitle = chatTitle
            state.language = language
            state.siteLabel = getString(R.string.site)
            state.siteUrl = defaultData.site_url.toString()
            state.currency = currency
            state.pushNotificationLabel = getString(R.string.push_notification)
            getString(R.string.notifications)
            state.currencyLabel = getString(R.string._currency)
            state.languageLabel = getString(R.string.language)
            state.termsLabel = getString(R.string.terms_condition)
            // The view receives the filled state here; onResume pushes the same object again after
            // refreshing the notification flag.
            binding.settingsView.setSettingsState(state)
    }

    override fun openHomeScreen() {
        // The multisite screen is opened with both "fromBottom" and "fromStart" set to false in
        // its arguments.
        val fragment = MultiSiteFragment()
        val bundle = Bundle()
        bundle.putBoolean("fromBottom", false)
        bundle.putBoolean("fromStart", false)
        fragment.arguments = bundle
        openFragment(fragment)
    }

    override fun openFirstScreen() {
        // This callback opens the language screen.
        openFragment(LanguageFragment())
    }

    override fun openSecondScreen() {
        // This callback opens the chat screen.
        openFragment(ChatFragment())
    }

    override fun openTermsPage() {
        val termsFragment = TermsConditionsFragment()
        val argumentsSend = Bundle()
        val siteUrl =
            defaultData.theme?.app_settings?.general_settings?.website_terms_conditions_page_url
        // The terms page URL is passed to the terms fragment under the "url" key.
        argumentsSend.putString("url", siteUrl!!)
        termsFragment.arguments = argumentsSend

        openFragment(termsFragment)
    }

    override fun openNotificationSettings() {
        val context = requireContext()
        val intent = Intent().apply {
            // Opens the system notification settings page for this app's package; when the user
            // returns, onResume picks up any change.
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        }
        context.startActivity(intent)
    }

    /**
     * This listener callback does nothing here.
     */
    override fun onNothing() {
    }

    private fun notificationsEnabled(): Boolean {
        val context = requireContext()
        // Reports the app-wide notification setting, not the state of individual channels.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        // Passes the current option (BACK, MENU or NONE) to the base class's left-button handling.
        handleLeftButtonClick(option, this)
    }

    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume so a change made in system settings shows as soon as the user
        // comes back.
        val notificationSettings = notificationsEnabled()
        state.isNotificationsEnabled = notificationSettings
        binding.settingsView.setSettingsState(state)
    }

}
