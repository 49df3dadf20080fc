/*
 * Base for screens pairing a view binding with a view model. onCreate gets the view model from
 * ViewModelProvider through a RepositoryViewModelFactory built from createPresenter() and
 * getFragmentApplication(). onCreateView inflates the binding with createBinding, then calls
 * onBindingReady before returning its root. The navigation helpers go through HomeActivity when it
 * hosts the fragment, and fall back to the activity's own fragment manager otherwise.
 */
package app.viewmodel

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

import app.h.k.l.z.android.R
import app.h.k.l.z.android.ui.activities.HomeActivity

import com.appmysite.baselibrary.titlebar.AMSTitleBar

import config.AppConfig

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Base of the screens: builds the screen's view model (VM) through RepositoryViewModelFactory
 * from its repository (P), inflates its binding (B) and hands out the store's Retrofit client.
 */
abstract class BaseFragment<VM : ViewModel, B : ViewBinding, P : BasePresenter> : Fragment() {

    abstract fun getViewModelClass(): Class<VM>

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): B

    abstract fun createPresenter(): P

    abstract fun getFragmentApplication(): Application

    open fun onBindingReady() {}

    /**
     * Set in onCreateView; reading binding before then throws NullPointerException.
     */
    private var _binding: B? = null

    val binding: B get() = _binding!!

    /**
     * Holds the VM; reading it before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: VM
        private set

    /**
     * Built on first read, so it takes AppConfig.baseUrl as it stands at that moment. Trimming and
     * re-adding the slash turns both "a/b//" and "a/b" into "a/b/".
     */
    val apiClient: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(AppConfig.baseUrl.trimEnd('/') + "/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider only asks the factory when no VM of this class is stored for the
        // fragment, so after re-creation the stored one is returned.
        presenter = ViewModelProvider(this, RepositoryViewModelFactory(createPresenter(), getFragmentApplication()))
            .get(getViewModelClass())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = createBinding(inflater, container)
        // Runs once _binding is set, so overrides may read binding; it runs before the root is
        // attached to the container.
        onBindingReady()
        return binding.root
    }

    fun baseActivity(): AppCompatActivity = requireActivity() as AppCompatActivity

    /**
     * Pushes a screen: through HomeActivity where it hosts this one, else on the container.
     */
    fun openFragment(fragment: Fragment) {
        val activity = requireActivity()
        if (activity is HomeActivity) {
            activity.addFragment(fragment, true)
        } else {
            // Replaces the content of R.id.container and records the change on the back stack, so
            // Back brings the previous screen back.
            activity.supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit()
        }
    }

    fun handleLeftButtonClick(option: AMSTitleBar.TitleBarOptions, fragment: Fragment) {
        (requireActivity() as? HomeActivity)?.handleLeftButtonClick(option, fragment)
    }

    /**
     * Starts the activity [cls] with the screen it should show as the extra "screen"; [finish]
     * closes this screen's activity.
     */
    fun openActivity(cls: Class<*>, extra: String, finish: Boolean) {
        startActivity(Intent(requireContext(), cls).putExtra("screen", extra))
        if (finish) requireActivity().finish()
    }
}
