/*
 * Shows a product's customer reviews: a star-rating summary with one bar per star level, an
 * optional write-review button, and a paged list of reviews below them. On view creation it reads
 * the last viewed product and the default app data from ApiData, gives the view model the reviews
 * query and its parameters, and reads store settings to decide on the star icon and the
 * write-review button. It then shows the progress bar and launches a rating request on the view
 * model's scope. When the view model's rating data reports success, the progress bar hides and the
 * Compose view gets ReviewRatingComposable; any other result only hides the progress bar.
 * mSelectedProduct, defaultData, showRating and showWriteReview are set in onViewCreated and read
 * later by the composable functions, so composition relies on that step having run first.
 */
package app.ui.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.viewbinding.ViewBindings
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.reviewRating.ReviewRatingData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import app.api.Result
import com.appmysite.baselibrary.titlebar.TitleBarListener
import config.AppConfig
import databinding.ReviewsBinding
import di.ServiceLocator
import app.data.ReviewsRepository
import extensions.hasItems
import kotlinx.coroutines.launch
import theme.appFontFamily as defaultFontFamily
import viewmodel.ReviewRatingCoroutine
import viewmodel.ReviewsViewModel
import java.util.Locale

class ReviewsFragment :
    BaseFragment<ReviewsViewModel, ReviewsBinding, ReviewsRepository>() {

    /**
     * Another name for presenter, read through a getter on each use, so it always returns whatever
     * the base class currently holds.
     */
    private val viewModel get() = presenter

    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): ReviewsBinding {
        // Inflate the layout and bind its required child views
        val view = inflater.inflate(R.layout.fragment_reviews_new, container, false)
        // missingId always names the next view to look up and moves forward only after a lookup
        // succeeds, so the exception reports the first missing view; for example, a found title
        // bar with no compose view gives a message naming compose_layout.
        var missingId = R.id.ams_title_bar
        val titleBar = ViewBindings.findChildViewById<AMSTitleBar>(view, R.id.ams_title_bar)
        if (titleBar != null) {
            missingId = R.id.compose_layout
            val composeView = ViewBindings.findChildViewById<ComposeView>(view, R.id.compose_layout)
            if (composeView != null) {
                missingId = R.id.progress_bar
                val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
                if (progressBar != null) {
                    // The cast requires the layout's root view to be a FrameLayout.
                    return ReviewsBinding(view as FrameLayout, titleBar, composeView, progressBar)
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun createPresenter(): ReviewsRepository {
        // The repository gets the API service that ServiceLocator returns for this fragment's
        // apiClient.
        return ReviewsRepository(ServiceLocator.get(apiClient))
    }

    override fun getViewModelClass(): Class<ReviewsViewModel> {
        return ReviewsViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enabled from the start; because it is added with this fragment as lifecycle owner, it
        // only acts while the fragment is started and is removed when the fragment is destroyed.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                try {
                    // Inside HomeActivity the activity removes this fragment itself; any other
                    // host pops its back stack. Errors, such as requireActivity failing after
                    // detach, are printed and swallowed.
                    if (requireActivity() is HomeActivity){
                        (requireActivity() as HomeActivity).removeFragment(this@ReviewsFragment)
                    }else{
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // With no attached activity no back callback is registered.
        activity?.let {
            it.onBackPressedDispatcher?.addCallback(this, callback)
        }
    }

    private lateinit var mSelectedProduct: Value
    /**
     * Regular and bold faces in one family, so a Text with FontWeight.Bold picks the bold file.
     */
    private val fontFamily = FontFamily(
        Font(R.font.axiforma_regular, FontWeight.Normal),
        Font(R.font.axiforma_bold, FontWeight.Bold)
    )
    /**
     * Both flags stay true unless the matching store setting is found in onViewCreated.
     */
    private var showRating: Boolean = true
    private var showWriteReview: Boolean = true
    private lateinit var defaultData:DefaultData
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Creates the shared ApiData instance on first use so the reads below have an object to
        // call.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        // Precondition: a last viewed product must exist, because the pair is force-unwrapped;
        // only its first element is used.
        val pair=ApiData.instance!!.lastViewedProduct
        // The product screen records the product it shows before it opens this one.
        mSelectedProduct = pair!!.first
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        defaultData=ApiData.instance!!.getDefaultData(requireContext())

        // Force-unwrapped, so default data without a reviews API entry stops the screen with a
        // NullPointerException.
        viewModel.query = defaultData.api_version_info?.api_ams_wc_get_product_reviews?.apiUrl!!

        // Each view creation sends a new millisecond timestamp alongside the product id.
        viewModel.params = hashMapOf<String, Any>().apply {
            put("timestamp", System.currentTimeMillis())
            put("product_id", mSelectedProduct.id)
        }

        // Only the left (back) click is handled; the other title bar events are ignored.
        with(binding){
            amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
            amsTitleBar.setTitleBarHeading(
                amsTitleBar.resources.getString(R.string.customer_reviews))
            amsTitleBar.setTitleBarListener(object :TitleBarListener{
                override fun onSearchCleared() {}

                override fun onTitleBarRightClick(type: AMSTitleBar.TitleBarButton){}

                override fun onTitleBarLeftClick(type: AMSTitleBar.TitleBarOptions) {
                    handleLeftButtonClick(type,this@ReviewsFragment)
                }

                override fun onTitleClick() {}

                override fun onSearchTextChanged(text: String) {}

            })
        }

        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        // Store settings decide whether the star icon and the write-review button are shown
        val settingsData=ApiData.instance!!.getSettingsData(requireContext())
        // Every setting is checked and a later item with the same id overwrites an earlier one.
        // The star shows only when the rating setting is the String "yes"; the write-review button
        // shows only when verification-required is the String "no", so "yes" there hides it. A
        // non-string value counts as neither.
        if (settingsData!=null){
            for (item in settingsData){
                if (item.id == "woocommerce_enable_review_rating"){
                    showRating = item.value is String && item.value == "yes"
                } else if(item.id == "woocommerce_review_rating_verification_required"){
                    showWriteReview = item.value is String && item.value == "no"
                }
            }
        }
        // Stays visible until the rating observer below receives a result.
        binding.progressBar.visibility=View.VISIBLE
        val ratingsUrl = defaultData.api_version_info?.api_ams_wc_get_product_reviews_star_ratings?.apiUrl!!
        // Launched on viewModelScope, so the request belongs to the view model and is not
        // cancelled with this fragment's view.
        viewModel.viewModelScope.launch {
            ReviewRatingCoroutine(viewModel, ratingsUrl, hashMapOf(
                "product_id" to mSelectedProduct.id
            )).run()
        }
        // Observed with viewLifecycleOwner, so updates stop once the view is destroyed. A Success
        // value that is not ReviewRatingData makes the cast throw ClassCastException.
        viewModel.ratingData.observe(viewLifecycleOwner, Observer { result ->
            when(result){
                is Result.Success ->{
                    binding.progressBar.visibility=View.GONE
                    val ratingData = result.value as ReviewRatingData
                    val composeView: ComposeView = binding.composeLayout
                    // Each successful result replaces the whole composition with one built from
                    // the new rating data.
                    composeView.setContent {
                        ReviewRatingComposable(this@ReviewsFragment, ratingData)
                    }
                }
                else ->{
                    binding.progressBar.visibility=View.GONE
                }
            }
        })
    }

    /**
     * Lays out a white header with the average rating and review count in the left 45% and the
     * five star bars in the right 55%, then the optional write-review button, then the paged
     * review list.
     */
    @Composable
    fun drawRatings(ratingData: ReviewRatingData) {
        // Pages from the view model's flow are collected into lazy items, so the list loads more
        // as it is scrolled.
        val reviews = viewModel.pagingFlow.collectAsLazyPagingItems()
        val primaryColor = colorResource(R.color.white_six)
        Column(
            modifier =  Modifier
                .fillMaxSize()
                .background(primaryColor)
        ) {
            Row(
                modifier = Modifier.background(Color.White)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 20.dp)
                ) {
                    Column(
                        modifier = Modifier
                            .weight(0.45f)
                            .padding(horizontal = 41.dp, vertical = 22.3.dp),
                        verticalArrangement = Arrangement.Center
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The rating string becomes a Double, with null or unparseable text
                            // giving 0.0, and is printed with one decimal in Locale.ENGLISH so the
                            // separator is always a dot; for example "3.67" shows 3.7 and null
                            // shows 0.0.
                            Text(
                                text ="${String.format(Locale.ENGLISH, "%.1f", mSelectedProduct.average_rating?.toDoubleOrNull() ?: 0.0)}",
                                color = colorResource(R.color.black),
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = fontFamily
                            )
                            // The star icon follows the woocommerce_enable_review_rating setting
                            // read in onViewCreated.
                            if (showRating) {
                                Image(
                                    painter = painterResource(id = R.drawable.ic_star),
                                    contentDescription = "Rating",
                                    modifier = Modifier
                                        .padding(horizontal = 3.5.dp, vertical = 0.dp)
                                )
                            }
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center
                        ) {
                            // The count shown is total_star_ratings, formatted into the
                            // number_of_reviews string.
                            Text(
                                text =  getString(R.string.number_of_reviews,ratingData.total_star_ratings),
                                modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 10.dp, bottom = 0.dp),
                                color = colorResource(R.color.greyish),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = fontFamily
                            )
                        }
                    }
                    Column(
                        modifier = Modifier.weight(0.55f)
                    ) {
                        // Each bar gets its level's share of the total; for example 6 five-star
                        // ratings out of 10 give 0.6, a bar filled to 60%.
                        drawStarRow(5, ratingData.five_star_ratings.toFloat()/ratingData.total_star_ratings,ratingData.five_star_ratings)
                        drawStarRow(4, ratingData.four_star_ratings.toFloat()/ratingData.total_star_ratings,ratingData.four_star_ratings)
                        drawStarRow(3, ratingData.three_star_ratings.toFloat()/ratingData.total_star_ratings,ratingData.three_star_ratings)
                        drawStarRow(2, ratingData.two_star_ratings.toFloat()/ratingData.total_star_ratings,ratingData.two_star_ratings)
                        drawStarRow(1, ratingData.one_star_ratings.toFloat()/ratingData.total_star_ratings,ratingData.one_star_ratings)
                    }
                }
            }
            if (showWriteReview) {
                val defaultColor = Color.DarkGray
                var buttonTextColor = defaultColor
                // The text color is the first configured hex color when the list has items,
                // otherwise dark gray; parseColor throws IllegalArgumentException on text it
                // cannot read.
                defaultData.theme?.base_style?.button_text_color_object?.app_data?.colors?.let {
                    buttonTextColor = if (it.hasItems()) {
                        Color(
                            android.graphics.Color.parseColor(
                                it.first().hex.toString()
                            )
                        )
                    } else {
                        defaultColor
                    }
                }
                val textStyle = TextStyle(
                    color = buttonTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = defaultFontFamily
                )
                // AppConfig.toComposeData turns the configured button color data into a Brush.
                val colorStyle = defaultData.theme?.base_style?.button_color_object?.app_data?.let {
                    AppConfig.toComposeData(it)
                }
                // The plain button color is a hex string parsed the same way; with neither this
                // nor a color style, the button stays dark gray.
                val buttonColor = defaultData.theme?.base_style?.button_color?.let {
                    Color(android.graphics.Color.parseColor(it))
                }
                // A configured color style wins over the plain button color
                var brush: Brush = SolidColor(defaultColor)
                if (colorStyle != null) {
                    brush = colorStyle
                } else if (buttonColor != null) {
                    brush = SolidColor(buttonColor)
                }
                // Background and border each take the same 6dp rounded shape, so the fill and the
                // outline follow matching corners.
                Box(
                    modifier = Modifier
                        .padding(9.dp)
                        .fillMaxWidth()
                        .background(brush, RoundedCornerShape(6.dp))
                        .border(1.dp, Color.Gray, RoundedCornerShape(6.dp))
                        .clickable { }
                        .clip(RoundedCornerShape(6.dp))
                ){
                    Text(
                        text = getString(R.string.writeareview),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(11.3.dp),
                        style = textStyle
                    )
                }
            }
            // The 100dp bottom padding leaves empty space after the last review.
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 100.dp),
                content = ReviewListContent(reviews)
            )
        }
    }

    /**
     * Draws one summary line: the star level, a grey star, a fill bar and the rating count at the
     * right edge.
     */
    @Composable
    private fun drawStarRow(position: Int, percentage:Float, count:Int) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The fixed 5dp width gives every level number the same width, so the stars and bars
            // after it line up across rows.
            Text(
                text = "$position",
                modifier = Modifier
                    .width(5.dp),
                color = colorResource(R.color.greyish),
                fontSize = 10.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = fontFamily
            )
            Image(
                painter = painterResource(id = R.drawable.ic_dumy_review_star_grey),
                contentDescription = "Dummy Star",
                modifier = Modifier
                    .padding(horizontal = 3.3.dp, vertical = 0.dp)
            )
            // A fixed 140dp width keeps all five bars the same length, so their fills compare
            // directly.
            // A product without ratings gives 0/0 (NaN): its bars show empty.
            LinearProgressIndicator(
                progress = if (percentage.isNaN()) 0f else percentage,
                modifier = Modifier
                    .padding(horizontal = 2.7.dp, vertical = 0.dp)
                    .width(140.dp),
                color = Color.Gray
            )
            // Takes the leftover width so the count always sits at the right edge.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "$count",
                color = colorResource(R.color.greyish),
                fontSize = 10.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = fontFamily
            )
        }
    }
}
