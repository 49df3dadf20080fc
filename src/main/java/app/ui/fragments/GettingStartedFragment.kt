/*
 * Runs the app's start screen: it inflates the getting-started layout, asks the server for init
 * data and then default data, and sends the user to the next screen. onViewCreated registers
 * observers on the presenter's LiveData and starts the init request only when no value is held
 * yet. Default data arrives in onDataLoaded, which stores it through ApiData, copies the API flag
 * and base URLs into AppConfig, and, for service 5, loads settings first. checkMultisite then
 * chooses between the store picker and navigateNext, which opens the consent form, the login
 * screen or HomeActivity. That choice rests on theme flags and on keys in the
 * "CMS_SHARED_PREFERENCES" preferences.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import app.api.Result
import app.data.DefaultDataCall
import app.data.SplashRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.ApiVersionInfo
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import app.viewmodel.BasePresenter
import com.google.gson.Gson
import config.AppConfig
import databinding.FragmentGettingStartedBinding
import di.ServiceLocator
import kotlinx.coroutines.launch
import extensions.hide
import extensions.showToast
import viewmodel.SplashViewModel
import viewmodel.getInitData
import viewmodel.getSettings

/**
 * The three type arguments give the base class its view model, view binding and repository types;
 * presenter, binding, apiClient and openFragment used below are not declared in this class.
 */
class GettingStartedFragment : BaseFragment<SplashViewModel, FragmentGettingStartedBinding, SplashRepository>() {

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, so this must
     * only be called while attached.
     */
    override fun getFragmentApplication(): Application = requireActivity().application

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentGettingStartedBinding {
        // attachToRoot is false, so the returned view is not yet added to container; the caller
        // attaches it.
        val view = inflater.inflate(R.layout.fragment_getting_started, container, false)
        // Every required child view is looked up; the first missing one is reported by its resource name
        var id = R.id.btn_continue
        val btnContinue = ViewBindings.findChildViewById<TextView>(view, R.id.btn_continue)
        if (btnContinue != null) {
            id = R.id.center_guide
            if (ViewBindings.findChildViewById<Guideline>(view, R.id.center_guide) != null) {
                id = R.id.img_app_icons
                if (ViewBindings.findChildViewById<ImageView>(view, R.id.img_app_icons) != null) {
                    id = R.id.progress_bar
                    val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
                    if (progressBar != null) {
                        id = R.id.top_guide
                        if (ViewBindings.findChildViewById<Guideline>(view, R.id.top_guide) != null) {
                            id = R.id.tv_skip
                            val tvSkip = ViewBindings.findChildViewById<TextView>(view, R.id.tv_skip)
                            if (tvSkip != null) {
                                id = R.id.txt_websites_to_apps
                                if (ViewBindings.findChildViewById<TextView>(view, R.id.txt_websites_to_apps) != null) {
                                    id = R.id.website_to_app_desc
                                    if (ViewBindings.findChildViewById<TextView>(view, R.id.website_to_app_desc)
                                        != null) {
                                        // Only the root and three views go into the binding; the
                                        // guidelines, icon and two text views are checked for
                                        // presence only. The layout root must be a
                                        // ConstraintLayout, or the cast throws ClassCastException.
                                        return FragmentGettingStartedBinding(view as ConstraintLayout, btnContinue, progressBar, tvSkip)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName returns the full "package:type/entry" form, which makes the message
        // point to the exact layout entry.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun createPresenter(): SplashRepository {
        // The repository gets the service that ServiceLocator returns for apiClient.
        return SplashRepository(ServiceLocator.get(apiClient))
    }

    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    /** Fetches the default data; DefaultDataObserver takes the result. */
    fun fetchDefaultData() {
        // viewModelScope dispatches on the main thread, so setting LiveData.value here is allowed.
        // The coroutine is cancelled only when the view model is cleared, not when this view is
        // destroyed.
        presenter.viewModelScope.launch {
            presenter.defaultDataLiveData.value = BasePresenter.safeApiCall {
                // The request URL is AppConfig.baseUrl followed by "/api/wc/default".
                DefaultDataCall(presenter.repository, AppConfig.baseUrl + "/api/wc/default").call()
            }
        }
    }

    /**
     * The progress bar is hidden on every path; a null response only shows the error toast.
     */
    fun onDataLoaded(response: DefaultData?) {

        binding.progressBar.hide()

        if (response != null) {
            // Convert the response to JSON and save it
            val jsonData: String = Gson().toJson(response)

            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }

            ApiData.instance!!.saveDefaultData(requireContext(), jsonData)

            // Parsing the JSON again yields a separate DefaultData, so the api_version_info
            // default set below changes the copy kept in AppConfig and saved again, not response.
            val data = Gson().fromJson(jsonData, DefaultData::class.java)
            AppConfig.defaultData = data

            // Only the exact value 1 enables API v2; 0 or any other number sets the flag to false.
            if(data!!.api_v2_status==1)
                AppConfig.apiV2Enabled = true
            else
                AppConfig.apiV2Enabled = false

            // A null base URL from the server keeps the value already in AppConfig.
            AppConfig.apiV1BaseUrl = data.api_v1_baseurl ?: AppConfig.apiV1BaseUrl
            AppConfig.apiV2BaseUrl = data.api_v2_baseurl ?: AppConfig.apiV2BaseUrl

            if (data.api_version_info == null) {
                data.api_version_info = ApiVersionInfo()
            }

            // ApiData.instance is created lazily in the same way at each save, so every save has
            // an instance to write to.
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }

            // This second save overwrites the first one with the copy whose api_version_info is
            // never null.
            ApiData.instance!!.saveDefaultData(requireContext(), Gson().toJson(data))

            if (response?.service == 5) {
                // The settings are loaded first; the observer below continues the flow
                val splashViewModel = presenter
                // The path is read from response, not data. If api_version_info, the settings
                // entry or its apiUrl is null, the !! throws a NullPointerException.
                val apiUrl = response.api_version_info?.api_ams_wc_get_all_settings?.apiUrl!!
                splashViewModel.viewModelScope.launch {
                    splashViewModel.getSettings(apiUrl)
                }
            } else {
                checkMultisite(response)
            }

            // The observer is bound to viewLifecycleOwner and is removed when the view is
            // destroyed. Each call to onDataLoaded registers a new one.
            presenter.settingsLiveData.observe(viewLifecycleOwner, Observer { result ->
                when (result) {
                    is Result.Success -> {
                        // A failure shows the error toast; any other result is ignored, and
                        // the progress bar has already been hidden.
                        if (ApiData.instance == null) {
                            ApiData.instance = ApiData()
                        }
                        // Settings are saved as the JSON form of result.value before navigation
                        // continues.
                        ApiData.instance!!.saveSettingsData(requireContext(), Gson().toJson(result.value))

                        if (jsonData != null) {
                            // Navigate to the next screen
                            checkMultisite(response)
                        } else {
                            requireContext().showToast(getString(R.string.some_error_occured))
                        }
                    }
                    is Result.Failure -> requireContext().showToast(getString(R.string.some_error_occured))
                    else -> {}
                }
            })

        } else {
            requireContext().showToast(getString(R.string.some_error_occured))
        }

    }

    /**
     * The store picker gets "fromStart" = true. replace without addToBackStack means Back does not
     * return to this fragment.
     */
    fun showStartFragment() {
        val selectFragment: Fragment = MultiSiteFragment()
        val args = Bundle()
        args.putBoolean("fromStart", true)
        selectFragment.arguments = args
        requireActivity().supportFragmentManager.commit {
            replace(R.id.container, selectFragment)

        }
    }

    /**
     * Multisite is on only when the theme's multisite status is exactly 1. A saved "multiSite"
     * flag of true skips the store check. Otherwise stores are matched case-insensitively against
     * the device country. For stores [US, DE] and country "us", one store matches and navigateNext
     * runs; for [US, US, DE] two match, so the picker opens.
     */
    fun checkMultisite(response: DefaultData) {
       try {
           val  multisiteStatus = response.theme?.subscription_add_ons?.multisite_support_feature?.status
           var multisiteEnabled = multisiteStatus?.let { it==1 } ?: false

           if(multisiteEnabled) {
               val sharedPreferences = requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
               val multiSite = sharedPreferences.getBoolean("multiSite", false)

               if(multiSite){
                   navigateNext(response)

               }else{
                   val stores = response.multisite_connected_stores
                   if (stores.isNullOrEmpty()) {
                       navigateNext(response)
                   }else{
                       // If context is null, countryIso is null, and the !! in the loop throws a
                       // NullPointerException that the catch below handles.
                       val countryIso = context?.resources?.configuration?.locale?.country
                       var clientId :String?=null
                       var numMatches = 0
                       stores.forEach { store ->
                           if (countryIso!!.equals(store.country_iso, ignoreCase = true)) {
                               // clientId ends up holding the client id of the last matching
                               // store.
                               numMatches++
                               clientId = store.client_id
                               val appName = store.app_name
                           }
                       }
                      // Only a single store matching the device country is chosen automatically
                      if (numMatches == 1 && clientId!=null) {
                           navigateNext(response)

                       }else{
                           showStartFragment()
                       }
                   }
               }

           }else{
               navigateNext(response)
           }

       }catch (e:Exception){
           // Any exception here is only printed, so no navigation happens and the screen stays as
           // it is.
           e.printStackTrace()
       }
    }

    /**
     * Checks run in this order: a consent form applies when consent status and form_bool are both
     * 1 and "consentData" is not saved. Next comes login, when the login-first flag is 1,
     * "isLoggedIn" is false and store_authorization is not 0. HomeActivity opens in every other
     * case. For example, with consent off, login-first 1, not logged in and store_authorization 1,
     * LoginFragment opens.
     */
    fun navigateNext(response: DefaultData) {

        // A missing consent_form_feature.status is treated as false.
        val consentFormEnabled = response.theme?.subscription_add_ons?.consent_form_feature?.status
            ?.let { it == 1 }
            ?: false

        val isLoginScreen =
            response.theme?.app_settings?.general_settings?.is_login_first_screen?.let { it == 1 }
                ?: false


        if (consentFormEnabled) {
            // When consent status is 1, consent_form_feature.data.form_bool must be present, or
            // the !! throws a NullPointerException.
            if (response!!.theme?.subscription_add_ons?.consent_form_feature!!.data?.form_bool!! ==1)
            {
                val sharedPref = requireContext().getSharedPreferences(
                    "CMS_SHARED_PREFERENCES",
                    Context.MODE_PRIVATE
                )
                val consentDataPresent = sharedPref.getBoolean("consentData", false)

                if(!consentDataPresent){
                    openFragment(ConsentFormFragment())
                }else{
                    if(isLoginScreen){
                        val sharedPref = requireContext().getSharedPreferences(
                            "CMS_SHARED_PREFERENCES",
                            Context.MODE_PRIVATE
                        )
                        val loginDataPresent = sharedPref.getBoolean("isLoggedIn", false)
                        // A store_authorization of 0 skips the login screen even for a user who is
                        // not logged in.
                        if(!loginDataPresent &&  response.store_authorization!=0){
                            openFragment(LoginFragment())
                        }else{
                            // isAdded guards requireActivity, which would throw once the fragment
                            // is detached.
                            if (isAdded) {

                                val intentMain = Intent(requireActivity(), HomeActivity::class.java)
                                // NEW_TASK together with CLEAR_TASK clears the existing task, so
                                // HomeActivity becomes its root; finish also ends the host
                                // activity.
                                intentMain.flags =
                                    (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                                requireActivity().startActivity(intentMain)
                                requireActivity().finish()
                            }
                        }
                    }else{
                        if (isAdded) {

                            val intentMain = Intent(requireActivity(), HomeActivity::class.java)
                            intentMain.flags =
                                (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                            requireActivity().startActivity(intentMain)
                            requireActivity().finish()
                        }
                    }

                }
            }else{
                if(isLoginScreen){
                    val sharedPref = requireContext().getSharedPreferences(
                        "CMS_SHARED_PREFERENCES",
                        Context.MODE_PRIVATE
                    )
                    val loginDataPresent = sharedPref.getBoolean("isLoggedIn", false)
                    if(!loginDataPresent && response.store_authorization!=0){
                        openFragment(LoginFragment())
                    }else{
                        if (isAdded) {

                            val intentMain = Intent(requireActivity(), HomeActivity::class.java)
                            intentMain.flags =
                                (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                            requireActivity().startActivity(intentMain)
                            requireActivity().finish()
                        }
                    }
                }else{
                    if (isAdded) {

                        val intentMain = Intent(requireActivity(), HomeActivity::class.java)
                        intentMain.flags =
                            (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                        requireActivity().startActivity(intentMain)
                        requireActivity().finish()
                    }
                }
            }
        }else{

            if(isLoginScreen){
                val sharedPref = requireContext().getSharedPreferences(
                    "CMS_SHARED_PREFERENCES",
                    Context.MODE_PRIVATE
                )
                val loginDataPresent = sharedPref.getBoolean( "isLoggedIn", false)
                if(!loginDataPresent && response!!.store_authorization!=0){
                    openFragment(LoginFragment())
                }else{
                    if (isAdded) {

                        val intentMain = Intent(requireActivity(), HomeActivity::class.java)
                        intentMain.flags =
                            (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                        requireActivity().startActivity(intentMain)
                        requireActivity().finish()
                    }
                }
            }else{
                if (isAdded) {

                    val intentMain = Intent(requireActivity(), HomeActivity::class.java)
                    intentMain.flags =
                        (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                    requireActivity().startActivity(intentMain)
                    requireActivity().finish()
                }
            }

        }
    }



    @SuppressLint("HardwareIds")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This button uses CLEAR_TOP with NEW_TASK instead of the CLEAR_TASK flags used in
        // navigateNext, so the task is not cleared first.
        binding.btnContinue.setOnClickListener {
            val intentMain = Intent(activity, HomeActivity::class.java)
            intentMain.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

            startActivity(
                intentMain
            )
            requireActivity().finish()
        }

        // For On Boarding Screen ( Skip Button )
        binding.tvSkip.setOnClickListener {
            // Skip hands over to ShowLoaderFragment through openFragment instead of starting
            // HomeActivity directly.
            openFragment(ShowLoaderFragment())
        }

        // The start: init data first; InitDataObserver reuses the saved default data or fetches it.
        presenter.defaultDataLiveData.observe(viewLifecycleOwner, DefaultDataObserver(this))
        presenter.initDataLiveData.observe(viewLifecycleOwner, InitDataObserver(this))
        // The presenter keeps its LiveData across view recreation, so after a configuration change
        // an existing init value is reused and no second request is sent.
        if (presenter.initDataLiveData.value == null) {
            presenter.viewModelScope.launch { presenter.getInitData(AppConfig.baseUrl + "/api/wc/init") }
        }
    }

    companion object {
        const val defaultIndex = 0
    }
}
