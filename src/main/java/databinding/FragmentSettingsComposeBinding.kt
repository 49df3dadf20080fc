/*
 * Pairs a RelativeLayout root with the settings view inside it; the caller hands in both, and
 * getRoot returns the root.
 */
package databinding

import android.widget.RelativeLayout

import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.settings.AMSSettingViewCompose

/**
 * Binding of fragment_settings_compose: the settings view.
 */
class FragmentSettingsComposeBinding(
    private val rootView: RelativeLayout,
    val settingsView: AMSSettingViewCompose
) : ViewBinding {
    override fun getRoot(): RelativeLayout = rootView
}
