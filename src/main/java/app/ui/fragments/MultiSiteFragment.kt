/*
 * Shows the stores connected to this app, taken from the cached default data, and switches to a
 * store the user picks. onViewCreated sets up the title bar and heading from the fromBottom and
 * fromStart arguments and registers this fragment as the merge-app view's listener. It then maps
 * each multisite_connected_stores entry to a MergeAppConfig for the view. Through that listener,
 * saveMergeAppConfig stores the chosen entry's credentials in preferences and ClientConfig, then
 * starts MainActivity. A left click on the title bar is passed to handleLeftButtonClick.
 */
package app.ui.fragments

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import utils.SharedPrefsHelper
import app.data.SplashRepository
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.h.k.l.z.android.ui.activities.MainActivity
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.mergeapp.AMSMergeAppView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import config.ClientConfig
import databinding.FragmentMultiSiteBinding
import di.ServiceLocator
import mergeapp.AMSMergeAppViewListener
import mergemodel.MergeAppConfig
import viewmodel.SplashViewModel

class MultiSiteFragment : BaseFragment<SplashViewModel, FragmentMultiSiteBinding, SplashRepository>(), AMSMergeAppViewListener,
        TitleBarListener {

    /**
     * Assigned in onViewCreated from the binding; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mergeAppView: AMSMergeAppView
    override fun createBinding(
        layoutInflater: LayoutInflater,
        parent: ViewGroup?
    ): FragmentMultiSiteBinding {
        return FragmentMultiSiteBinding.inflate(layoutInflater, parent, false)
    }

    override fun onLoadFinished() {

    }

    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    override fun createPresenter(): SplashRepository {
        // The repository gets whatever service ServiceLocator resolves for the inherited
        // apiClient.
        val apiService = ServiceLocator.get(apiClient)
        return SplashRepository(apiService)
    }

    /**
     * Errors are dropped here and no message is shown.
     */
    override fun onError(message: String) {
    }

    /**
     * The !! on clientId and clientSecret throws before the steps after it run, and the catch only
     * prints the error, so a store without an id or secret is never opened. If only the secret is
     * null, client_id has already been saved.
     */
    override fun saveMergeAppConfig(clientData: MergeAppConfig) {
        try {
            val mClientId = clientData.clientId!!
            SharedPrefsHelper.saveString(requireContext(), "client_id", mClientId)
            val mClientSecret = clientData.clientSecret!!
            SharedPrefsHelper.saveString(requireContext(), "client_secret", mClientSecret)
            SharedPrefsHelper.saveBoolean(requireContext(), "multiSite", true)
            // A null appName is stored as an empty string instead of failing, unlike the id and
            // secret.
            SharedPrefsHelper.saveString(requireContext(), "MergeAppName", clientData.appName ?: "")
            // ClientConfig is set after the saves and before MainActivity starts, so the new
            // activity sees the chosen store's credentials.
            ClientConfig.clientId = clientData.clientId!!
            ClientConfig.clientSecret = clientData.clientSecret!!
            // No finish call follows, so the current activity stays below MainActivity.
            startActivity(Intent(requireContext(), MainActivity::class.java))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onTitleBarLeftClick(barOption: AMSTitleBar.TitleBarOptions) {
        // What the left button does is decided by handleLeftButtonClick from the option that was
        // tapped.
        handleLeftButtonClick(barOption, this)
    }

    override fun onTitleBarRightClick(barOption: AMSTitleBar.TitleBarButton) {

    }

    override fun onCancel() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mergeAppView = binding.amsMergeApp
        binding.titleBar.setTitleBarHeading("Site")
        binding.titleBar.setTitleBarListener(this)

        try {
            // Without a fromBottom key the left button is left unchanged. True picks MENU or NONE
            // depending on whether the home menu is enabled, and false picks BACK. The
            // HomeActivity cast throws when another activity hosts this fragment, and the catch
            // absorbs that.
            if (arguments?.containsKey("fromBottom") == true) {
                if (arguments?.getBoolean("fromBottom") == true) {
                    if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                        binding.titleBar.setLeftButton(AMSTitleBar.TitleBarOptions.MENU)
                    } else {
                        binding.titleBar.setLeftButton(AMSTitleBar.TitleBarOptions.NONE)
                    }
                } else {
                    binding.titleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
                }
            }
        } catch (e: Exception) {
            // the title bar keeps its default button
        }

        try {
            // A fromStart of true shows the plain heading and hides the title bar, false does the
            // reverse, and a missing key keeps the layout's defaults.
            if (arguments?.containsKey("fromStart") == true) {
                if (arguments?.getBoolean("fromStart") == true) {
                    binding.tvHeading.visibility = View.VISIBLE
                    binding.titleBar.visibility = View.GONE
                } else {
                    binding.tvHeading.visibility = View.GONE
                    binding.titleBar.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            // the header keeps its default visibility
        }

        // The listener is registered before the store list is handed to the view at the end.
        mergeAppView.setMergeAppListener(this)

        // The image group is hidden only when MainActivity hosts this fragment; under any other
        // host this step is skipped.
        if (activity is MainActivity) {
            (activity as MainActivity).mImagesGroup.visibility = View.GONE
        }

        val apiData = ApiData.getInstance()
        val defaultData = apiData.getDefaultData(requireContext())
        // A null or empty store list means setMergeAppList is never called.
        defaultData.multisite_connected_stores?.let {
            if (it.isNotEmpty()) {
                val clients = arrayListOf<MergeAppConfig>()
                for (index in it.indices) {
                    // One config is built per store, in list order, copying the id, secret,
                    // country, name and display switches.
                    val client = MergeAppConfig()
                    client.clientId = it[index].client_id
                    client.countryIso = it[index].country_iso
                    client.clientSecret = it[index].client_secret
                    client.countryName = it[index].country_name
                    client.appName = it[index].app_name
                    client.isParent = it[index].is_parent()
                    client.showAppIcon = it[index].show_app_icon
                    client.showAppName = it[index].show_app_name
                    client.showCountryFlag = it[index].show_country_flag
                    client.showCountryName = it[index].show_country_name
                    client.showSiteUrl = it[index].show_site_url
                    // storeUrl is copied only when it is nonempty and starts with http; for
                    // example, a value beginning with https passes but a bare host name does not.
                    if (it[index].store_url.length > 0 && it[index].store_url.startsWith("http")) {
                        client.storeUrl = it[index].store_url
                    }
                    // The country flag takes precedence over the app icon when both switches are
                    // 1; when neither is 1, imageUrl stays unset. The flag URL is the flag_url
                    // base, then the lowercased ISO code, then .png, so a country_iso of FR ends
                    // in fr.png.
                    if (it[index].show_country_flag == 1) {
                        client.imageUrl =
                            "${defaultData.aws_directory?.countriesFlagUrl?.flag_url}" +
                                    it[index].country_iso.lowercase() + ".png"
                    } else if (it[index].show_app_icon == 1) {
                        // The icon URL joins aws_url, the store's user_id and app_id, the appIcon
                        // display path and the icon file name.
                        client.imageUrl =
                            "${defaultData.aws_url}/${it[index].user_id}/${it[index].app_id}/" +
                                    "${defaultData.aws_directory?.appIcon?.display}" +
                                    "${it[index].app_icon_image}"
                    }
                    clients.add(client)
                }
                // The view receives a read-only copy of the built list.
                mergeAppView.setMergeAppList(clients.toList())
            }
        }

    }
}
