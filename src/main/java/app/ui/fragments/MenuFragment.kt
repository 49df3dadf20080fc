/*
 * Builds a side-navigation drawer from app configuration and routes taps on its entries to intents
 * or to other screens. onViewCreated reads DefaultData from ApiData and picks the legacy drawer
 * (sideMenuView) or the newer slider (newSliderMenu) by whether primary_menu_status is present. It
 * then fills the chosen drawer from lists in the configuration or from a fetch whose result
 * arrives through the presenter's customMenu and secondaryMenu LiveData. For the newer slider,
 * primary items are stored in amsComposeMenuValue first, and loadSecondaryMenu adds the secondary
 * items and hands both lists to the view in one call. Taps come back through the
 * MenuActionListener overrides, and the companion functions turn server menu models into MenuItem
 * trees.
 */
package app.ui.fragments

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import app.api.ApiService
import app.api.Result
import app.data.MenuRepository
import databinding.MenuBinding
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.customMenu.CustomMenu
import app.h.k.l.z.android.network.models.customMenu.CustomMenuItem
import app.h.k.l.z.android.network.models.defaultData.CustomProMenus
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.defaultData.Menu
import app.h.k.l.z.android.ui.activities.AuthActivity
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.model.ComposeMenuValue
import app.model.MenuActionListener
import app.model.MenuItem
import utils.PriceFormatter
import di.ServiceLocator
import extensions.toBoolean
import app.viewmodel.BaseFragment
import app.viewmodel.BasePresenter
import com.appmysite.baselibrary.sidemenu.AMSNewSliderMenu
import com.appmysite.baselibrary.sidemenu.AMSSideMenuView
import com.appmysite.baselibrary.sidemenu.AMSSubSideMenuView
import config.AppConfig
import fragments.SettingsFragment
import kotlinx.coroutines.launch
import viewmodel.GetPrimaryMenuBlock
import viewmodel.MenuViewModel
import viewmodel.loadSecondaryMenu

/**
 * Serves as the fragment and as the listener for every drawer view it hosts, so callbacks from the
 * legacy, slider and sub-menu views all arrive on this one object.
 */
class MenuFragment : BaseFragment<MenuViewModel, MenuBinding, MenuRepository>(),
    MenuActionListener {
    
    /**
     * Set from the binding in onViewCreated. It stays null until then, so the `!!` calls elsewhere
     * rely on onViewCreated having run.
     */
    var sideMenuView: AMSSideMenuView? = null
    /**
     * Set from the binding in onViewCreated. loadSecondaryMenu and applyMenuStyle dereference it
     * with `!!`.
     */
    var newSliderMenu: AMSNewSliderMenu? = null
    /**
     * First set in onViewCreated and set again from the binding each time showSubMenu runs.
     */
    var subSideMenuView: AMSSubSideMenuView? = null
    /**
     * Assigned in onViewCreated before anything reads it. applyMenuStyle,
     * applyCustomerContactItems, loadSecondaryMenu, sendEmail, dialPhone and shareApp all read it,
     * so calling them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var defaultData: DefaultData
    /**
     * Shared state for the slider: style fields from applyMenuStyle, primaryMenuItems from
     * onViewCreated and secondaryMenuItems from loadSecondaryMenu. All of it is passed to the view
     * together.
     */
    lateinit var amsComposeMenuValue: ComposeMenuValue
    /**
     * Starts true and becomes false in onViewCreated only when primary_menu_status is non-null.
     * applyMenuStyle does nothing while it is true.
     */
    var useLegacyMenu: Boolean = true


    /**
     * Binds the layout by hand, checking the four required children in a fixed order. The first
     * one missing stops the chain, and only that one is reported.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): MenuBinding {
        val view = inflater.inflate(R.layout.fragment_menu, container, false)
        // Tracks the view that is looked up, so a missing one can be reported by name
        var id = R.id.ams_new_side_menu
        val newSideMenu = ViewBindings.findChildViewById(view, R.id.ams_new_side_menu) as AMSNewSliderMenu?
        if (newSideMenu != null) {
            id = R.id.ams_side_menu
            val sideMenu = ViewBindings.findChildViewById(view, R.id.ams_side_menu) as AMSSideMenuView?
            if (sideMenu != null) {
                id = R.id.ams_side_sub_menu
                val subSideMenu = ViewBindings.findChildViewById(view, R.id.ams_side_sub_menu) as AMSSubSideMenuView?
                if (subSideMenu != null) {
                    id = R.id.progress_bar
                    val progressBar = ViewBindings.findChildViewById(view, R.id.progress_bar) as ProgressBar?
                    if (progressBar != null) {
                        // The layout root is cast to ConstraintLayout, so changing the root type
                        // in fragment_menu breaks this cast.
                        return MenuBinding(view as ConstraintLayout, newSideMenu, sideMenu, subSideMenu, progressBar)
                    }
                }
            }
        }
        // id holds whichever lookup failed last. For example, if ams_new_side_menu is found but
        // ams_side_menu is not, id is still R.id.ams_side_menu here, and the message names that
        // resource.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun createPresenter(): MenuRepository {
        // Builds the repository that the rest of the fragment uses as presenter. That object is
        // launched in through viewModelScope and observed through customMenu and secondaryMenu.
        val apiService: ApiService = ServiceLocator.get(apiClient)
        return MenuRepository(apiService)
    }

    override fun getViewModelClass(): Class<MenuViewModel> {
        // Tells BaseFragment which view-model class to create for this fragment.
        return MenuViewModel::class.java
    }



    /**
     * Runs the whole setup inside one try. Any exception, including a failing `!!`, stops setup at
     * that point, prints the trace and leaves the drawers partly filled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // Creates the ApiData singleton on first use so that getDefaultData below has an
            // instance to work with.
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }
            ApiData.instance!!
            defaultData = ApiData.getDefaultData(requireContext())

            val menuBinding = binding
            sideMenuView = menuBinding.amsSideMenu
            newSliderMenu = menuBinding.amsNewSideMenu
            subSideMenuView = menuBinding.amsSideSubMenu

            // menu may be null when any link in the chain is missing, so later reads use safe
            // calls or rely on the branch conditions.
            val menu = defaultData.theme?.app_settings?.menu

            // Determine which menu system to use
            val primaryMenuStatus = menu?.primary_menu_status

            // Only a null status selects the legacy drawer. Any value, including 0, selects the
            // slider, and a value other than 1 is then handled further down.
            if (primaryMenuStatus == null) {
                // Old menu system
                useLegacyMenu = true
                menuBinding.amsSideMenu.visibility = View.VISIBLE
                menuBinding.amsNewSideMenu.visibility = View.GONE
            } else {
                // New menu system
                useLegacyMenu = false
                menuBinding.amsSideMenu.visibility = View.GONE
                menuBinding.amsNewSideMenu.visibility = View.VISIBLE
            }

            // Initialize authorized status
            val loginSignupDisabled =
                defaultData.theme?.app_settings?.general_settings?.disable_login_signup_module?.let { it == 1 }!!

            // Authorized only when the login module is not disabled and store_authorization is
            // non-zero. For example, a disable flag of 0 with store_authorization 1 gives true,
            // while a disable flag of 1 gives false whatever the store value.
            val isAuthorized = !loginSignupDisabled && defaultData.store_authorization != 0

            // Setup both menu systems
            sideMenuView!!.setAMSSideMenuListener(this)
            sideMenuView!!.setVersion("Version 2.1.8")
            sideMenuView!!.d()
            sideMenuView!!.h(isAuthorized)

            // The slider gets the same listener as the legacy view, even though only one of the
            // two is visible.
            newSliderMenu!!.setAMSSideMenuListener(this)
            newSliderMenu!!.setVersion("Version 2.1.8")
            newSliderMenu!!.d()
            newSliderMenu!!.f(false)
            // Handle the "fromBottom" argument
            val args = arguments
            // Acts only when fromBottom is present and true. The inner try keeps a failure here
            // from aborting the rest of setup.
            args?.let {
                try {
                    if (it.containsKey("fromBottom") && it.getBoolean("fromBottom")) {
                        sideMenuView!!.f()
                        newSliderMenu!!.e()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Set app name
            if (defaultData.app_name.isNotEmpty()) {
                // A non-empty app_name wins. Otherwise header_app_name is used, and its `!!`
                // throws into the outer catch when that value is absent.
                sideMenuView?.setTitleName(defaultData.app_name)
                newSliderMenu?.setTitleName(defaultData.app_name)
            } else {
                sideMenuView?.setTitleName(defaultData.theme?.base_style?.header_app_name!!)
                newSliderMenu?.setTitleName(defaultData.theme?.base_style?.header_app_name!!)
            }

            // Apply menu style settings
            amsComposeMenuValue = ComposeMenuValue()

            // Must run after useLegacyMenu is decided and amsComposeMenuValue is created, because
            // it reads both and writes style fields into the latter.
            applyMenuStyle()
            // Load menu items based on menu system
            val menuItems = ArrayList<MenuItem>()
            // "custompro" and "custom_pro" build items from configured lists. Any other type,
            // including null, fetches the menu from the API.
            val menuType = menu?.menu_type

            if (useLegacyMenu) {
                // Legacy menu system
                when (menuType) {
                    "custompro", "custom_pro" -> {
                        // When this list is null or empty, the legacy drawer gets no items and no
                        // customer contact rows.
                        val customProMenus = menu?.custom_pro_menus
                        if (!customProMenus.isNullOrEmpty()) {
                            for (customProMenu in customProMenus) {
                                // Entries whose status is not exactly 1 are skipped.
                                if (customProMenu.status == 1) {
                                    val menuItem = MenuItem().apply {
                                        iconUrl = buildIconUrl(customProMenu)
                                        title = customProMenu.item_name
                                        status = customProMenu.status
                                        type = customProMenu.item_type
                                        url = customProMenu.web_view_url
                                        individualSelectedItemId = customProMenu.individual_selected_item_id
                                        slug = customProMenu.slug
                                        restBase = customProMenu.rest_base
                                        itemTitle = customProMenu.item_title
                                        postType = customProMenu.post_type
                                        objectType = customProMenu.`object`
                                        isCustomPro = true
                                        applyIconColor = try {
                                            // applyIconColor is false only when the colour is
                                            // present and equal to the empty string. A null colour
                                            // or any non-empty value such as "black" gives true.
                                            !(customProMenu.item_icon_flaticon_color != null &&
                                                    customProMenu.item_icon_flaticon_color == "")
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            true
                                        }
                                    }
                                    menuItems.add(menuItem)
                                }
                            }
                            // Items go to the legacy view in one call, and the contact rows are
                            // appended after them.
                            sideMenuView!!.c(menuItems)
                            applyCustomerContactItems()
                        }
                    }

                    else -> {
                        // Fetch menu from API
                        val viewModel = presenter
                        // The `!!` makes a missing menu endpoint throw into the outer catch before
                        // any fetch starts.
                        val url = defaultData.api_version_info?.api_ams_wc_get_menu?.apiUrl!!
                        // The brackets are stripped from the rendered text, so a rendering such as
                        // [12, 34] becomes 12, 34 before it is sent.
                        val data = menu?.default_menus?.toString()!!
                            .replace("[", "")
                            .replace("]", "")
                        // The progress bar stays visible until the observer receives a non-null
                        // result.
                        menuBinding.progressBar.visibility = View.VISIBLE
                        // Starts the primary-menu fetch in the presenter's scope. The result is
                        // delivered through customMenu rather than returned here.
                        viewModel.viewModelScope.launch { GetPrimaryMenuBlock(viewModel, url, data)() }

                        try {
                            // The observer is bound to the view lifecycle and ignores null
                            // emissions. It appends to the menuItems list created above.
                            viewModel.customMenu.observe(viewLifecycleOwner) { result ->
                                    result?.let {
                                        binding.progressBar.visibility = View.GONE
                                        if (it is Result.Success<*>) {
                                            // Assumes a successful result holds a CustomMenu and
                                            // iterates it directly as a collection of items.
                                            val responseData = it.value as CustomMenu
                                            for (menuItem in responseData) {
                                                val item = MenuItem().apply {
                                                    title = menuItem.title
                                                    // API items are not filtered by status, so each one
                                                    // is marked 1.
                                                    status = 1
                                                    type = menuItem.type
                                                    this.url = menuItem.url
                                                    postType = menuItem.post_type
                                                    // Nested children are converted recursively, keeping
                                                    // the server's tree shape.
                                                    children = convertMenuItems(menuItem.children)
                                                    objectType = menuItem.`object`
                                                    objectId = menuItem.object_id
                                                    restBase = menuItem.rest_base
                                                    isCustomPro = false
                                                }
                                                menuItems.add(item)
                                            }
                                            sideMenuView!!.c(menuItems)
                                            applyCustomerContactItems()
                                        } else {
                                            // On a failed fetch, the legacy drawer still gets its
                                            // contact rows, but no menu items.
                                            applyCustomerContactItems()
                                        }
                                    }
                                }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } else {
                // New menu system
                when (menuType) {
                    "custompro", "custom_pro" -> {
                        // The `!!` holds in this branch, because the slider is chosen only when
                        // primary_menu_status was read from a non-null menu.
                        val primaryMenu = menu!!.primary_menu
                        // The primary status must be exactly 1. For any other value, this branch
                        // neither builds a list nor calls loadSecondaryMenu.
                        if (menu.primary_menu_status == 1 && primaryMenu != null && primaryMenu.isNotEmpty()) {
                            // Computed once over the whole list, disabled entries included. For
                            // example, three entries with one coloured "white" give false for
                            // every item and all of their descendants.
                            var allIconsBlack = allIconColorsBlack(primaryMenu)
                            for (primaryMenuItem in primaryMenu) {
                                if (primaryMenuItem.status == 1) {
                                    val menuItem = MenuItem().apply {
                                        iconUrl = buildIconUrl(primaryMenuItem)
                                        title = primaryMenuItem.item_name
                                        status = primaryMenuItem.status
                                        type = primaryMenuItem.item_type
                                        url = primaryMenuItem.web_view_url
                                        individualSelectedItemId = primaryMenuItem.individual_selected_item_id
                                        slug = primaryMenuItem.slug
                                        restBase = primaryMenuItem.rest_base
                                        itemTitle = primaryMenuItem.item_title
                                        postType = primaryMenuItem.post_type
                                        objectType = primaryMenuItem.`object`
                                        isCustomPro = true
                                        children =
                                            convertProMenus(primaryMenuItem.children ?: listOf(), allIconsBlack)
                                        applyIconColor = allIconsBlack
                                    }
                                    menuItems.add(menuItem)
                                }
                            }
                            // The primary list is stored first so that the single view call made
                            // by loadSecondaryMenu carries both lists.
                            amsComposeMenuValue.primaryMenuItems = menuItems
                            loadSecondaryMenu(menu)
                        }
                    }

                    else -> {
                        // Fetch menu from API for new system
                        if (menu?.primary_menu_status == 1) {
                            // Same fetch as the legacy path, but the result is stored for the
                            // slider instead of being passed straight to a view.
                            val viewModel = presenter
                            val url = defaultData.api_version_info?.api_ams_wc_get_menu?.apiUrl!!
                            val data = menu?.default_menus?.toString()!!
                                .replace("[", "")
                                .replace("]", "")
                            menuBinding.progressBar.visibility = View.VISIBLE
                            viewModel.viewModelScope.launch { GetPrimaryMenuBlock(viewModel, url, data)() }

                            try {
                                // Captured as non-null so the observer lambda can pass it to
                                // loadSecondaryMenu.
                                val currentMenu = menu!!
                                viewModel.customMenu.observe(viewLifecycleOwner) { result ->
                                        result?.let {
                                            binding.progressBar.visibility = View.GONE
                                            if (it is Result.Success<*>) {
                                                val responseData = it.value as CustomMenu
                                                for (menuItem in responseData) {
                                                    val item = MenuItem().apply {
                                                        title = menuItem.title
                                                        status = 1
                                                        type = menuItem.type
                                                        this.url = menuItem.url
                                                        postType = menuItem.post_type
                                                        children = convertMenuItems(menuItem.children)
                                                        objectType = menuItem.`object`
                                                        objectId = menuItem.object_id
                                                        restBase = menuItem.rest_base
                                                        isCustomPro = false
                                                    }
                                                    menuItems.add(item)
                                                }
                                                // The converted items replace primaryMenuItems, and
                                                // the secondary menu is loaded afterwards.
                                                amsComposeMenuValue.primaryMenuItems = menuItems

                                                loadSecondaryMenu(currentMenu)
                                            } else {
                                                // Even when the fetch fails, loadSecondaryMenu still
                                                // runs, so the slider is populated with whatever
                                                // lists it holds.
                                                loadSecondaryMenu(currentMenu)
                                            }
                                        }
                                    }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else if (menu != null) {
                            // Primary menu is off, load secondary menu directly
                            loadSecondaryMenu(menu)
                        }
                    }
                }
            }

        } catch (e: Exception) {
            // Catches every setup failure above. After this, only the parts that completed before
            // the failure are visible.
            e.printStackTrace()
        }
    }

    /**
     * With secondary_menu_status 1, picks one of three sources. A blank secondary_menu_type uses
     * the configured list, an empty default_secondary_menu adds nothing, and otherwise the list is
     * fetched. Each path ends with newSliderMenu.g receiving both lists, and on the fetch path
     * that call happens inside the observer.
     */
    fun loadSecondaryMenu(menu: Menu) {
        if (menu.secondary_menu_status == 1) {
            val secondaryMenuType = menu.secondary_menu_type

            when {
                // An empty or null type means the secondary items come from the configured
                // secondary_menu list.
                secondaryMenuType.isNullOrEmpty() -> {
                    val menuItems = ArrayList<MenuItem>()
                    val secondaryMenu = menu.secondary_menu

                    // When that list is null or empty, secondaryMenuItems keeps whatever it
                    // already held.
                    if (!secondaryMenu.isNullOrEmpty()) {
                        // Uses the same rule as the primary menu: one flag, computed over all
                        // entries, covers every item and its children.
                        val allIconsBlack = allIconColorsBlack(secondaryMenu)
                        for (secondarySubmenuItem in secondaryMenu) {
                            if (secondarySubmenuItem.status == 1) {
                                val item = MenuItem().apply {
                                    iconUrl = buildIconUrl(secondarySubmenuItem)
                                    title = secondarySubmenuItem.item_name
                                    status = secondarySubmenuItem.status
                                    type = secondarySubmenuItem.item_type
                                    url = secondarySubmenuItem.web_view_url
                                    individualSelectedItemId = secondarySubmenuItem.individual_selected_item_id
                                    slug = secondarySubmenuItem.slug
                                    restBase = secondarySubmenuItem.rest_base
                                    itemTitle = secondarySubmenuItem.item_title
                                    postType = secondarySubmenuItem.post_type
                                    objectType = secondarySubmenuItem.`object`
                                    isCustomPro = true
                                    children = convertProMenus(
                                        secondarySubmenuItem.children ?: listOf(), allIconsBlack
                                    )
                                    // value carries the target, such as an address or number, that
                                    // onMenuItemClick uses for email, share and phone entries.
                                    value = secondarySubmenuItem.value
                                    applyIconColor = allIconsBlack
                                }
                                menuItems.add(item)
                            }
                        }
                        amsComposeMenuValue.secondaryMenuItems = menuItems
                    }
                    // Hands the primary and secondary lists to the slider in a single call.
                    newSliderMenu!!.g(amsComposeMenuValue.primaryMenuItems, amsComposeMenuValue.secondaryMenuItems)
                }

                // A type is set but there are no default ids, so nothing is fetched and the
                // existing lists are shown.
                menu.default_secondary_menu.isNullOrEmpty() -> {
                    newSliderMenu!!.g(amsComposeMenuValue.primaryMenuItems, amsComposeMenuValue.secondaryMenuItems)
                }

                else -> {
                    // Load secondary menu from API
                    binding.progressBar.visibility = View.VISIBLE
                    // Fetches the secondary menu from the same endpoint as the primary menu, with
                    // the ids reduced to bracket-free text.
                    val viewModel = presenter
                    val url = defaultData.api_version_info?.api_ams_wc_get_menu?.apiUrl!!
                    // No safe call is needed, because the previous branch already handled the null
                    // and empty cases.
                    val data = menu.default_secondary_menu.toString()
                        .replace("[", "")
                        .replace("]", "")
                    // Starts the fetch in the presenter's scope. The outcome arrives through
                    // secondaryMenu.
                    viewModel.viewModelScope.launch { viewModel.loadSecondaryMenu(url, data) }

                    try {
                        // Null emissions are ignored. The progress bar is hidden on the first
                        // non-null result.
                        viewModel.secondaryMenu.observe(viewLifecycleOwner) { result ->
                                result?.let {
                                    binding.progressBar.visibility = View.GONE
                                    if (it is Result.Success<*>) {
                                        // Builds a fresh list here, so a successful fetch replaces
                                        // secondaryMenuItems instead of appending to it.
                                        val menuItems = ArrayList<MenuItem>()
                                        val responseData = it.value as CustomMenu
                                        for (menuItem in responseData) {
                                            val item = MenuItem().apply {
                                                title = menuItem.title
                                                status = 1
                                                type = menuItem.type
                                                this.url = menuItem.url
                                                postType = menuItem.post_type
                                                children = convertMenuItems(menuItem.children)
                                                objectType = menuItem.`object`
                                                objectId = menuItem.object_id
                                                restBase = menuItem.rest_base
                                                isCustomPro = false
                                            }
                                            menuItems.add(item)
                                        }
                                        amsComposeMenuValue.secondaryMenuItems = menuItems
                                        newSliderMenu!!.g(
                                            amsComposeMenuValue.primaryMenuItems, amsComposeMenuValue.secondaryMenuItems
                                        )
                                    } else {
                                        // On failure, the slider still renders, with the primary
                                        // items and any earlier secondary items.
                                        newSliderMenu!!.g(
                                            amsComposeMenuValue.primaryMenuItems, amsComposeMenuValue.secondaryMenuItems
                                        )
                                    }
                                }
                            }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // If registering the observer throws, the slider is still rendered with
                        // the current lists.
                        newSliderMenu!!.g(amsComposeMenuValue.primaryMenuItems, amsComposeMenuValue.secondaryMenuItems)
                    }
                }
            }
        } else {
            // With secondary_menu_status anything other than 1, the slider shows only what
            // amsComposeMenuValue already holds.
            newSliderMenu!!.g(amsComposeMenuValue.primaryMenuItems, amsComposeMenuValue.secondaryMenuItems)
        }
    }

    /**
     * Copies slider style settings into amsComposeMenuValue. When settings is null, the defaults
     * of ComposeMenuValue are passed to the slider unchanged.
     */
    fun applyMenuStyle() {
        if (!useLegacyMenu) {
            val settings = defaultData.theme?.app_settings?.menu?.settings
            settings?.let {
                amsComposeMenuValue.apply {
                    // Backgrounds keep the whole converted colour value, while border and text
                    // colours take only the first entry of its colors list.
                    menuBackground = AppConfig.toColorValue(it.menu_bg_colour_object?.app_data)
                    menuText = it.menu_text
                    menuBarType = it.menu_bar_type
                    isDefaultStyle = false
                    menuBorderColor = AppConfig.toColorValue(it.menu_border_colour_object?.app_data).colors?.get(0)
                    menuTextColor = AppConfig.toColorValue(it.menu_text_colour_object?.app_data).colors?.get(0)

                    // The logo URL joins aws_url, user_id, app_id, the flaticon directory and
                    // menu_logo with slashes, in that order. An empty menu_logo leaves logoUrl
                    // unset.
                    if (it.menu_logo.isNotEmpty()) {
                        val flaticonName = defaultData.aws_directory?.icons?.flaticon
                        logoUrl =
                            "${defaultData.aws_url}/${defaultData.user_id}/${defaultData.app_id}/${flaticonName}/${it.menu_logo}"
                    }

                    primaryTextColor = AppConfig.toColorValue(it.primary_menu_text_color_object?.app_data).colors?.get(0)
                    primaryIconColor = AppConfig.toColorValue(it.primary_menu_icon_color_object?.app_data).colors?.get(0)
                    primaryGridBorderColor = AppConfig.toColorValue(it.primary_menu_grid_border_colour_object?.app_data).colors?.get(0)
                    primaryGridBackground = AppConfig.toColorValue(it.primary_menu_grid_bg_colour_object?.app_data)
                    primaryIconShape = it.primary_menu_icon_shape
                    // A missing flag falls back to false, so grid layout, text and icons are each
                    // off unless configured.
                    primaryShowGridLayout = it.primary_menu_show_grid_layout?.toBoolean() ?: false
                    primaryShowText = it.primary_menu_show_text?.toBoolean() ?: false
                    primaryShowIcons = it.primary_menu_show_icons?.toBoolean() ?: false
                    primaryGridColumn = it.primary_menu_grid_column

                    secondaryTextColor = AppConfig.toColorValue(it.secondary_menu_text_color_object?.app_data).colors?.get(0)
                    secondaryIconColor = AppConfig.toColorValue(it.secondary_menu_icon_color_object?.app_data).colors?.get(0)
                    secondaryGridBorderColor = AppConfig.toColorValue(it.secondary_menu_grid_border_color_object?.app_data).colors?.get(0)
                    secondaryGridBackground = AppConfig.toColorValue(it.secondary_menu_grid_bg_color_object?.app_data)
                    secondaryIconShape = it.secondary_menu_icon_shape
                    secondaryShowGridLayout = it.secondary_menu_show_grid_layout?.toBoolean() ?: false
                    secondaryShowText = it.secondary_menu_show_text?.toBoolean() ?: false
                    secondaryShowIcons = it.secondary_menu_show_icons?.toBoolean() ?: false
                    secondaryGridColumn = it.secondary_menu_grid_column

                }
            }
            // Runs even when no settings were found, so the slider always receives a style object.
            newSliderMenu!!.c(amsComposeMenuValue)
        }
    }

    /**
     * Adds email, phone and share rows to the legacy side menu when the master
     * customer-information flag is 1. Each row also needs its own enable flag set to 1 and a
     * non-empty value. The value itself is only checked for presence: sendEmail, dialPhone and
     * shareApp read it again from defaultData.
     */
    fun applyCustomerContactItems() {
        // Apply customer contact items from settings
        val settings = defaultData.theme?.app_settings
        settings?.customer_information?.let { customerInfo ->
            if (customerInfo.enable_customer_information_bool == 1) {
                // Icon names are appended to this base. For example, an icon name mail.png becomes
                // aws_url/user_id/app_id/icons/mail.png.
                val iconBaseUrl = "${defaultData.aws_url}/${defaultData.user_id}/${defaultData.app_id}/icons/"
                // Prepare full URLs for icons
                val businessEmailIcon = if (customerInfo.business_email_icon!!.isNotEmpty()) {
                    iconBaseUrl + customerInfo.business_email_icon
                } else ""

                val businessPhoneIcon = if (customerInfo.business_phone_icon!!.isNotEmpty()) {
                    iconBaseUrl + customerInfo.business_phone_icon
                } else ""

                val shareAppIcon = if (customerInfo.share_app_icon!!.isNotEmpty()) {
                    iconBaseUrl + customerInfo.share_app_icon
                } else ""

                // isBlack is true only when the colour is exactly "black". A null, empty or other
                // value gives false.
                if (customerInfo.enable_business_email_bool == 1) {
                    val isBlack =
                        customerInfo.business_email_iconcolor?.takeIf { it.isNotEmpty() }?.let { it == "black" }
                            ?: false
                    customerInfo.business_email_value?.takeIf { it.isNotEmpty() }?.let { emailValue ->
                        sideMenuView!!.g(
                            customerInfo.business_email_title!!, businessEmailIcon,isBlack
                        )
                    }
                }

                // The phone row follows the same rules as the email row: enabled, a non-empty
                // value, and black only for "black".
                if (customerInfo.enable_business_phone_bool == 1) {
                    val isBlack =customerInfo.business_phone_iconcolor?.takeIf { it.isNotEmpty() }?.let { it == "black" }?:false

                    customerInfo.business_phone_value?.takeIf { it.isNotEmpty() }?.let { phoneValue ->
                        sideMenuView!!.e(
                            customerInfo.business_phone_title!!,
                            businessPhoneIcon,isBlack
                        )
                    }
                }

                // The share row follows the same rules, using its own title, icon and colour
                // fields.
                if (customerInfo.enable_share_app_bool == 1) {
                    val isBlack=  customerInfo.share_app_iconcolor?.takeIf { it.isNotEmpty() }?.let { it == "black"}?:false
                    customerInfo.share_app_value?.takeIf { it.isNotEmpty() }?.let { shareValue ->
                        sideMenuView!!.i(
                            customerInfo.share_app_title!!,
                            shareAppIcon,isBlack
                        )
                    }
                }
            }
        }

    }

    /**
     * Routes a tap by the item's type, compared without case. Email, share and phone types need a
     * non-null value and do nothing without one. Any other type is rebuilt as a CustomProMenus and
     * resolved to a fragment by HomeActivity.
     */
    override fun onMenuItemClick(menuItem: MenuItem) {
        Log.d(
            MenuFragment :: class.java.name,
            "On Item Click"
        )

        val type = menuItem.type ?: ""

        when {
            // Matches "email", "Email" or "EMAIL" alike, and likewise for the share and phone
            // checks below.
            type.equals("email", ignoreCase = true) -> {
                menuItem.value?.let { email ->
                    try {
                        val composeEmailIntent = Intent(Intent.ACTION_SENDTO).apply {
                            // A mailto URI with ACTION_SENDTO restricts the handlers to email
                            // apps.
                            data = "mailto:$email".toUri()
                        }
                        // Exceptions such as having no email app are caught and printed, so the
                        // tap simply does nothing.
                        requireActivity().startActivity(composeEmailIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            type.equals("share", ignoreCase = true) -> {
                menuItem.value?.let { shareValue ->
                    val context = requireContext()
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    // The calling package is put under both the AndroidX and the support-library
                    // extra keys.
                    intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.packageName)
                    intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.packageName) // Support old versions
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                    // Unwrap the context to find the hosting activity
                    var baseContext: Context? = context
                    var activity: Activity? = null
                    // Unwraps ContextWrapper layers until an Activity is found. The loop stops at
                    // the first non-wrapper, leaving activity null.
                    while (baseContext is ContextWrapper) {
                        if (baseContext is Activity) {
                            activity = baseContext
                            break
                        }
                        baseContext = baseContext.baseContext
                    }
                    if (activity != null) {
                        // When a host activity is found, its component name is added under both
                        // calling-activity keys.
                        val name = activity.componentName
                        intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", name)
                        intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", name)
                    }
                    intent.setType("text/plain")
                    // The cast means value must be a CharSequence, such as a String, for this
                    // extra.
                    intent.putExtra(Intent.EXTRA_TEXT, shareValue as CharSequence?)
                    intent.setAction(Intent.ACTION_SEND)
                    // Clears any stream and clip data, so only the plain text is shared.
                    intent.removeExtra(Intent.EXTRA_STREAM)
                    intent.clipData = null
                    // A chooser is always shown, titled "Share URL", instead of opening a default
                    // app directly.
                    context.startActivity(Intent.createChooser(intent, "Share URL"))
                }
            }

            type.equals("phone", ignoreCase = true) -> {
                menuItem.value?.let { phoneNumber ->
                    val intent = Intent(Intent.ACTION_DIAL)
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    intent.setData("tel:$phoneNumber".toUri())
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            else -> {
                // General handling
                val menu = CustomProMenus(
                    menuItem.status,
                    null,
                    menuItem.title,
                    menuItem.type ?: "",
                    null,
                    null,
                    null,
                    menuItem.restBase ?: "",
                    menuItem.slug ?: "",
                    menuItem.postType,
                    menuItem.itemTitle ?: "",
                    menuItem.url ?: "",
                    menuItem.individualSelectedItemId ?: "",
                    null,
                    "",
                    null,
                    menuItem.objectType ?: "",
                    menuItem.objectId ?: "",
                    menuItem.objectDetail ?: "",
                    menuItem.isCustomPro,
                    null,
                    null
                )
                // The CustomProMenus above carries the MenuItem fields positionally, with null or
                // empty text for fields MenuItem lacks. It is the key HomeActivity uses to choose
                // a screen.
                try {
                    // A null result means HomeActivity has no screen for this menu, and nothing is
                    // added. A host that is not a HomeActivity fails the cast, which is caught.
                    val fragment = (requireActivity() as HomeActivity).getFragmentForMenu(menu)
                    if (fragment != null) {
                        (requireActivity() as HomeActivity)
                            .addFragment(fragment, true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Opens SettingsFragment on top of the current content through HomeActivity.
     */
    override fun openMainScreen() {
        (requireActivity() as HomeActivity).addFragment(SettingsFragment(), true)
    }

    override fun openAuthActivity() {
    // Opens AuthActivity, passing FromStartUp as false.
    val intent = Intent(requireActivity(), AuthActivity::class.java)
    val mBundle = Bundle()
    mBundle.putBoolean("FromStartUp", false)
    intent.putExtras(mBundle)
    startActivity(intent)
    }

    override fun openSecondaryScreen() {
        (requireActivity() as HomeActivity).addFragment(ProfileFragment(), true)
    }

    override fun getFragmentApplication(): Application {
        // Returns the hosting activity's Application, so it throws if the fragment is detached.
        return requireActivity().application
    }

    /**
     * Makes the sub-menu visible and re-reads it from the binding. It passes the chosen item, the
     * style and the colour flag, using an empty title when the item has none, and re-registers
     * this fragment as its listener on every call.
     */
    override fun showSubMenu(menuItem: MenuItem, value: ComposeMenuValue, isApplyAllColor: Boolean) {
        val menuBinding = binding
        menuBinding.amsSideSubMenu.visibility = View.VISIBLE
        subSideMenuView = menuBinding.amsSideSubMenu
        subSideMenuView?.setTitleName(menuItem.title ?: "")
        subSideMenuView?.c(menuItem, value, isApplyAllColor)
        subSideMenuView?.setAMSSideSubMenuListener(this)
    }

    /**
     * Only hides the sub-menu. Its content stays until the next showSubMenu call replaces it.
     */
    override fun hideSubMenu() {
        val menuBinding = binding
        menuBinding.amsSideSubMenu.visibility = View.GONE
    }

    /**
     * Reads the address from configuration at tap time. A null value is rendered by the string
     * template as the text null inside the URI.
     */
    override fun sendEmail() {
        try {
            val toEmail = defaultData.theme?.app_settings?.customer_information?.business_email_value
            val composeEmailIntent = Intent(Intent.ACTION_SENDTO)
            composeEmailIntent.data = "mailto:$toEmail".toUri()
            requireActivity().startActivity(composeEmailIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the number from configuration at tap time and opens the dialer, which needs no call
     * permission. A null value becomes the text null in the URI.
     */
    override fun dialPhone() {
        val phoneNumber = defaultData.theme?.app_settings?.customer_information?.business_phone_value
        val intent = Intent(Intent.ACTION_DIAL, "tel:$phoneNumber".toUri())
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the same share intent as the share branch of onMenuItemClick, but takes the text from
     * share_app_value in configuration.
     */
    override fun shareApp() {
        val context = requireContext()
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.packageName)
        intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.packageName) // Support old versions
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        // Unwrap the context to find the hosting activity
        var baseContext: Context? = context
        var activity: Activity? = null
        while (baseContext is ContextWrapper) {
            if (baseContext is Activity) {
                activity = baseContext
                break
            }
            baseContext = baseContext.baseContext
        }
        if (activity != null) {
            val name = activity.componentName
            intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", name)
            intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", name)
        }
        intent.setType("text/plain")
        val shareValue = defaultData.theme?.app_settings?.customer_information?.share_app_value
        intent.putExtra(Intent.EXTRA_TEXT, shareValue as CharSequence?)
        intent.setAction(Intent.ACTION_SEND)
        intent.removeExtra(Intent.EXTRA_STREAM)
        intent.clipData = null
        context.startActivity(Intent.createChooser(intent, "Share URL"))
    }

    /**
     * Passes this fragment to HomeActivity. A host of any other type fails the cast, which is
     * caught.
     */
    override fun attachToHome() {
        try {
        (requireActivity() as HomeActivity).handleMenuFragment(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps the conversion helpers static so they recurse without needing a fragment instance.
     */
    companion object {

        /**
         * Converts a fetched menu tree depth-first, keeping the order. Every item gets status 1
         * because no status filtering happens. An empty list returns an empty list, which also
         * ends the recursion.
         */
        fun convertMenuItems(customMenuItems: List<CustomMenuItem>): ArrayList<MenuItem> {
            val menuItems = ArrayList<MenuItem>()
            for (menuItem in customMenuItems) {
                val item = MenuItem().apply {
                    title = menuItem.title
                    status = 1
                    type = menuItem.type
                    url = menuItem.url
                    children = convertMenuItems(menuItem.children)
                    objectType = menuItem.`object`
                    objectId = menuItem.object_id
                    restBase = menuItem.rest_base
                    isCustomPro = false
                }
                menuItems.add(item)
            }
            return menuItems
        }

        /**
         * Items whose status is not 1 are dropped together with their whole subtree. All
         * descendants share the caller's allIconsBlack flag.
         */
        fun convertProMenus(proMenuItems: List<CustomProMenus>, allIconsBlack: Boolean): ArrayList<MenuItem> {
            val menuItems = ArrayList<MenuItem>()
            for (customMenuItem in proMenuItems) {
                if (customMenuItem.status == 1) {
                    val item = MenuItem().apply {
                        iconUrl = buildIconUrl(customMenuItem)
                        title = customMenuItem.item_name
                        status = customMenuItem.status
                        type = customMenuItem.item_type
                        url = customMenuItem.web_view_url
                        individualSelectedItemId = customMenuItem.individual_selected_item_id
                        slug = customMenuItem.slug
                        restBase = customMenuItem.rest_base
                        itemTitle = customMenuItem.item_title
                        postType = customMenuItem.post_type
                        objectType = customMenuItem.`object`
                        value = customMenuItem.value
                        isCustomPro = true
                        applyIconColor = allIconsBlack
                        // Recurses into the children, treating null children as an empty list and
                        // passing down the same allIconsBlack flag.
                        children = convertProMenus(customMenuItem.children ?: listOf(), allIconsBlack)
                    }
                    menuItems.add(item)
                }
            }
            return menuItems
        }

        /**
         * Picks the icon path prefix by item_icon_type. For example, "light" with item_icon
         * home.png gives lightIconPath followed by home.png. A null or unknown type uses
         * defaultIconPath.
         */
        fun buildIconUrl(customProMenus: CustomProMenus): String {
            return when (customProMenus.item_icon_type) {
                "bold" -> "${PriceFormatter.boldIconPath}${customProMenus.item_icon}"
                "light" -> "${PriceFormatter.lightIconPath}${customProMenus.item_icon}"
                "regular" -> "${PriceFormatter.regularIconPath}${customProMenus.item_icon}"
                else -> "${PriceFormatter.defaultIconPath}${customProMenus.item_icon}"
            }
        }

        /**
         * Returns true only when every entry's flaticon colour equals "black". An empty list also
         * gives true, because 0 equals 0, and so does any exception raised during filtering.
         */
        fun allIconColorsBlack(list: List<CustomProMenus>): Boolean {
            try {
                val filteredList = list.filter {
                    it.item_icon_flaticon_color == "black"
                }
                return filteredList.size == list.size
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }
    }
}
