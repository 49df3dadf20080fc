/*
 * Shows a product's images full screen, with a swipeable pager on top and, depending on a theme
 * setting, either a row of thumbnails or pager tabs below it. The image list comes from the
 * activity-scoped ProductDetailViewModel, and the pager and the thumbnail adapter are both handed
 * the same list. selectImage keeps its isSelected flags in step: the first image is selected after
 * the first layout, and later swipes or thumbnail taps select the matching image. The close button
 * and the back key both leave the screen the same way, and HomeActivity's navigation is hidden on
 * entry and restored on exit.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.data.SplashRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Image
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.productDetail.ProductDetailsImageModel
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import app.viewmodel.SimpleListAdapter
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import databinding.GalleryBinding
import di.ServiceLocator
import extensions.loadImage
import viewmodel.ProductDetailViewModel
import viewmodel.SplashViewModel

class GalleryFragment : BaseFragment<SplashViewModel, GalleryBinding, SplashRepository>() {
    /**
     * Closes the gallery. Inside HomeActivity it restores the navigation hidden in onViewCreated
     * and removes this fragment, and in any other activity it pops the back stack.
     */
    inner class GalleryClickListener: View.OnClickListener {
        override fun onClick(view: View?) {
            try {
                // When the fragment is detached, activity is null, so the else branch runs;
                // requireActivity then throws, and the catch below only prints the trace.
                if (activity is HomeActivity) {
                    (requireActivity() as HomeActivity).restoreNavigation()
                    (requireActivity() as HomeActivity).removeFragment(this@GalleryFragment)
                } else {
                    requireActivity().supportFragmentManager.popBackStack()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Scoped to the host activity, so imageDetails posted by another screen of the same activity
     * arrives here.
     */
    private val viewModel: ProductDetailViewModel by activityViewModels()
    lateinit var allProductImagesAdapter: SimpleListAdapter<Image>
    /**
     * The observer replaces this list, and both adapters and selectImage work on it, so its
     * isSelected flags are shared by the pager and the thumbnails.
     */
    var productImages = ArrayList<Image>()
    lateinit var defaultData: DefaultData
    private val VB get() = binding

    override fun getFragmentApplication(): Application = requireActivity().application

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so the callback only catches back presses while the
        // fragment is started and is removed when it is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                try {
                    if (requireActivity() is HomeActivity) {
                        (requireActivity() as HomeActivity).restoreNavigation()
                        (requireActivity() as HomeActivity).removeFragment(this@GalleryFragment)
                    } else {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hidden here and restored when the gallery closes, so the gallery is shown without the
        // activity's navigation.
        if (requireActivity() is HomeActivity)
            (requireActivity() as HomeActivity).hideNavigation()

        VB.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.NONE)
        VB.amsTitleBar.setTitleVisibility(View.GONE)

        // Creates the shared ApiData instance on first use before the default data is read from
        // it.
        if (ApiData.instance == null) ApiData.instance = ApiData()
        defaultData = ApiData.instance!!.getDefaultData(requireContext())
        // A missing setting or a value of 1 shows the thumbnail row and hides the tabs, and any
        // other value such as 0 shows the tabs instead.
        if(defaultData.theme?.app_settings?.product_settings?.show_images_as_thumbnails_in_gallery == null){
            VB.rvAllProductImages.visibility = View.VISIBLE
            VB.tabLayout.visibility = View.GONE
        }else {
            defaultData.theme?.app_settings?.product_settings?.show_images_as_thumbnails_in_gallery?.let {
                if (it.toInt() == 1) {
                    VB.rvAllProductImages.visibility = View.VISIBLE
                    VB.tabLayout.visibility = View.GONE
                } else {
                    VB.rvAllProductImages.visibility = View.GONE
                    VB.tabLayout.visibility = View.VISIBLE
                }
            }
        }

        // Each new image model rebuilds the pager, the tabs and the thumbnail row from its
        // imagesList.
        viewModel.imageDetails.observe(viewLifecycleOwner) { it ->
            val selectedImage = it.selectedImage
            productImages = it.imagesList
            VB.viewPager.adapter = SimpleListAdapter(
                R.layout.layout_item_gallery,
                productImages,
                GalleryItemCallback
            )

            VB.viewPager.registerOnPageChangeCallback(PagerPageListener())
            // Posting delays the first selection until after the current main-thread work, so
            // allProductImagesAdapter is already assigned when selectImage needs it.
            // DEFAULT_POSITION marks the first image.
            VB.viewPager.post(GalleryInitialSelection(DEFAULT_POSITION, it))

            // Creates one tab for each pager page and keeps the selected tab and page in step.
            TabLayoutMediator(VB.tabLayout, VB.viewPager, GalleryTabConfigStrategy()).attach()

            VB.rvAllProductImages.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            // Gets the same list object as the pager, so the flags set by selectImage also apply
            // to the thumbnails.
            allProductImagesAdapter = SimpleListAdapter(R.layout.layout_item_secondary_gallery, productImages, SecondaryGalleryCallback())
            VB.rvAllProductImages.adapter = allProductImagesAdapter
        }

        VB.cvCancel.setOnClickListener(GalleryClickListener())
    }

    /**
     * Runnable that selects the image at index in the model's list once it runs.
     */
    inner class GalleryInitialSelection(private val index: Int, private val model: ProductDetailsImageModel) : Runnable {
        override fun run() {
            selectImage(index, model.imagesList)
        }
    }

    /**
     * Called whenever the pager settles on a new page, whether it was swiped or set from code.
     */
    inner class PagerPageListener: ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            selectImage(position, productImages)
        }
    }

    inner class SecondaryGalleryCallback: SimpleListAdapter.Callback<Image> {
        override fun onClick(view: View, data: Image, position: Int) {
            selectImage(position, productImages)
            // Moves the pager to the tapped image. If the page changes, PagerPageListener also
            // reports it and the same selection runs again.
            VB.viewPager.currentItem = position
        }

        /**
         * The thumbnail, dimmed unless it is the selected image.
         */
        override fun onBind(view: View, data: Image, position: Int) {
            // Uses the medium-size URL and falls back to src when medium is empty.
            view.findViewById<ImageView>(R.id.iv_secondary_image).loadImage(data.medium.ifEmpty { data.src })
            view.isSelected = data.isSelected
            view.alpha = if (data.isSelected) 1f else 0.5f
        }
    }

    /**
     * Binds each pager page to the full image at src, and taps on a page do nothing.
     */
    object GalleryItemCallback: SimpleListAdapter.Callback<Image> {
        override fun onClick(view: View, data: Image, position: Int) {
        }

        override fun onBind(view: View, data: Image, position: Int) {
            view.findViewById<ImageView>(R.id.iv_gallery_image).loadImage(data.src)
        }
    }

    /**
     * Leaves each tab without text or an icon, so the tabs only mark the page count and position.
     */
    class GalleryTabConfigStrategy: TabLayoutMediator.TabConfigurationStrategy {
        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {}
    }

    override fun getViewModelClass(): Class<SplashViewModel> =
        SplashViewModel::class.java

    override fun createPresenter(): SplashRepository {
        return SplashRepository(ServiceLocator.get(apiClient))
    }

    override fun createBinding(layoutInflater: LayoutInflater, container: ViewGroup?): GalleryBinding
    {
        // Not attached to container here, so the fragment base class can decide when the view is
        // added.
        val rootView=layoutInflater.inflate(R.layout.fragment_gallery, container, false)
        val titleBar = rootView.findViewById<AMSTitleBar>(R.id.ams_title_bar)
        // Each required view is checked in turn, and the first one missing fails with an exception
        // naming its resource id.
        if (titleBar == null){
            val resourceName=rootView.resources.getResourceName(R.id.ams_title_bar)
            throw  NullPointerException("Missing required view with ID: ${resourceName}")
        }

        val cvCancel = rootView.findViewById<CardView>(R.id.cv_cancel)
        if (cvCancel == null){
            val resourceName=rootView.resources.getResourceName(R.id.cv_cancel)
            throw  NullPointerException("Missing required view with ID: ${resourceName}")
        }
        val ivCancel = rootView.findViewById<ImageView>(R.id.iv_cancel)
        if (ivCancel == null){
            val resourceName=rootView.resources.getResourceName(R.id.iv_cancel)
            throw  NullPointerException("Missing required view with ID: ${resourceName}")
        }
        val rvImages = rootView.findViewById<RecyclerView>(R.id.rv_all_product_images)
        if (rvImages == null){
            val resourceName=rootView.resources.getResourceName(R.id.rv_all_product_images)
            throw  NullPointerException("Missing required view with ID: ${resourceName}")
        }
        val tabLayout = rootView.findViewById<TabLayout>(R.id.tab_layout)
        if (tabLayout == null){
            val resourceName=rootView.resources.getResourceName(R.id.tab_layout)
            throw  NullPointerException("Missing required view with ID: ${resourceName}")
        }
        val viewPager = rootView.findViewById<ViewPager2>(R.id.view_pager)
        if (viewPager == null){
            val resourceName=rootView.resources.getResourceName(R.id.view_pager)
            throw  NullPointerException("Missing required view with ID: ${resourceName}")
        }
        // The layout root must be a FrameLayout, or this cast throws.
        return GalleryBinding(rootView as FrameLayout, titleBar, cvCancel, rvImages, tabLayout, viewPager)
    }

    /**
     * Sets isSelected on the image at position and clears it on all the others. For position 2 in
     * four images the flags become false, false, true, false. A position outside the list leaves
     * every image unselected.
     */
    fun selectImage(position: Int, imagesList: ArrayList<Image>) {
        var index = 0
        for(i in imagesList) {
            i.isSelected = index == position
            index++
        }

        // Needs allProductImagesAdapter to be assigned first, which the observer does before the
        // posted first selection runs.
        allProductImagesAdapter.update(imagesList)
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
