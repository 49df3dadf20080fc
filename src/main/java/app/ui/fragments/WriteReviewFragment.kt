/*
 * Shows a form for writing a product review, built in Compose inside a view-binding layout, and
 * reacts to the repository's submit result. onCreate registers a back handler. onViewCreated then
 * loads theme data and the shop's review settings from the ApiData singleton, sets up the title
 * bar, observes presenter.submitResult and finally sets ReviewScreen as the Compose content.
 * ReviewScreen keeps the rating and text inputs in remembered state, hides the name and email
 * fields when a logged-in profile supplies them, and checks the inputs when the button is tapped
 * before handing them to SubmitReviewAction. On success the reviewed product id goes to the
 * activity-scoped SharedReviewViewModel and the fragment removes itself.
 */
package app.ui.fragments

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.activityViewModels
import app.api.Result
import app.data.ReviewsRepository
import app.h.k.l.z.android.R
import databinding.FragmentNewReviewNewBinding
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.submitReview.SubmitReviewData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import config.AppConfig
import di.ServiceLocator
import kotlin.jvm.internal.Ref
import theme.appFontFamily
import utils.ToastHelper
import viewmodel.ReviewsViewModel
import viewmodel.SharedReviewViewModel

/**
 * The third type argument is the presenter type; the object returned by createPresenter is the one
 * whose submitResult is observed in onViewCreated.
 */
class WriteReviewFragment : BaseFragment<ReviewsViewModel, FragmentNewReviewNewBinding, ReviewsRepository>() {

    /**
     * Assigned in onViewCreated before setContent runs, and ReviewScreen reads its theme; reading
     * it any earlier throws UninitializedPropertyAccessException.
     */
    lateinit var defaultData: DefaultData

    /**
     * Both flags start true and keep that value when the settings list is null or lacks the
     * matching option; a zero rating blocks submission only while both are true.
     */
    var reviewRatingRequired = true
    var ratingEnabled = true

    /**
     * Scoped to the activity, so other fragments of the same activity see the product id written
     * here after a successful submit.
     */
    private val reviewViewModel: SharedReviewViewModel by activityViewModels<SharedReviewViewModel>()

    init {
        FontFamily(
            Font(R.font.axiforma_regular, FontWeight.Normal),
            Font(R.font.axiforma_bold, FontWeight.SemiBold),
        )
    }

    /**
     * get class reference of fragment view model class
     *
     * @return ReviewsViewModel::class.java
     */
    override fun getViewModelClass(): Class<ReviewsViewModel> {
        return ReviewsViewModel::class.java
    }

    /**
     * override the fun to get the instance of the repository
     *
     * @return [ReviewsRepository] class object
     */
    override fun createPresenter(): ReviewsRepository {
        // apiClient is resolved through ServiceLocator; the repository built here becomes the
        // presenter whose results this fragment observes.
        return ReviewsRepository(ServiceLocator.get(apiClient))
    }

    /**
     * override the fun to get the instance of create binding
     *
     * @return [FragmentNewReviewNewBinding] class object
     */
    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?,
    ): FragmentNewReviewNewBinding {
        // attachToParent is false because the fragment framework adds the returned root view to
        // the container itself.
        return FragmentNewReviewNewBinding.inflate(inflater, parent, false)
    }

    /**
     * override the fun to get the instance of get application
     *
     * @return Application
     */
    override fun getFragmentApplication(): Application {
        // requireActivity throws IllegalStateException if the fragment is not attached at the time
        // of the call.
        return requireActivity().application
    }

    /**
     * override the fun to handle the back press
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing the fragment as lifecycle owner ties the callback to its lifecycle, and the true
        // flag makes it handle back presses instead of the activity's default behaviour.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    try {
                        // HomeActivity removes the fragment through its own removeFragment; any
                        // other host just pops its fragment back stack.
                        if (requireActivity() is HomeActivity) {
                            val activity = requireActivity() as HomeActivity
                            activity.removeFragment(this@WriteReviewFragment)
                        } else {
                            requireActivity().supportFragmentManager.popBackStack()
                        }
                    } catch (e: Exception) {
                        // Any exception, such as requireActivity throwing once the fragment is
                        // detached, is printed so that a back press does not crash the app.
                        e.printStackTrace()
                    }
                }
            },
        )
    }

    /**
     * override the fun to set up the title bar, the review settings, the observer and the screen content
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Creates the shared ApiData instance on first use; the same guard appears before every
        // later ApiData access in this fragment.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        defaultData = ApiData.instance!!.getDefaultData(requireContext())
        val titleBar = binding.amsTitleBar
        titleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
        titleBar.setTitleBarHeading(titleBar.resources.getString(R.string.writereview))
        titleBar.setTitleBarListener(object : TitleBarListener {
            override fun onTitleClick() {
            }

            override fun onSearchTextChanged(value: String) {
            }

            override fun onTitleBarLeftClick(titleBarOptions: AMSTitleBar.TitleBarOptions) {
                handleLeftButtonClick(titleBarOptions, this@WriteReviewFragment)
            }

            override fun onTitleBarRightClick(rightButton: AMSTitleBar.TitleBarButton) {
            }

        })

        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        // A null list skips the loop, leaving both review flags at their defaults of true.
        val list = ApiData.instance!!.getSettingsData(requireContext())
        list?.forEach { option ->
            Log.d(WriteReviewFragment::class.java.name, option.id.toString())
            if (option.id == "woocommerce_enable_review_rating") {
                // The value must be a String equal to "yes"; any other string or a non-string
                // value turns rating off.
                ratingEnabled = option.value is String && option.value == "yes"
            } else if (option.id == "woocommerce_review_rating_required") {
                // Compared by equality alone, so any value other than "yes" makes the rating
                // optional. For example, enable "yes" with required "no" lets a zero-star review
                // through.
                reviewRatingRequired = option.value == "yes"
            }
        }

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so it
        // never touches a stale binding.
        presenter.submitResult.observe(viewLifecycleOwner) {
            when (it) {
                is Result.Success -> {
                    binding.progressBar.visibility = View.GONE
                    // The success value is treated as SubmitReviewData, and its product_id is
                    // published to the shared model before the toast is shown and the fragment is
                    // removed.
                    reviewViewModel.reviewedProductId.value = (it.value as SubmitReviewData).product_id
                    ToastHelper.makeText(
                        requireContext(),
                        getString(R.string.review_submit),
                    ).show()

                    val activity = requireActivity() as HomeActivity
                    activity.removeFragment(this)
                }

                is Result.Failure -> {
                    binding.progressBar.visibility = View.GONE
                    // The toast text is the error body's message run through toString.
                    ToastHelper.error(
                        requireContext(),
                        it.errorBody?.message.toString(),
                    ).show()
                }
                else -> {
                    // Any other Result state only hides the progress bar.
                    binding.progressBar.visibility = View.GONE
                }
            }
        }

        binding.composeView.setContent {
            ReviewScreen()
        }
    }

    @Composable
    fun ReviewScreen() {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 30.dp)) {
            WriteReviewContent(this@WriteReviewFragment)()
            // remember keeps values across recompositions only. The rating starts at
            // DEFAULT_VALUE, which the submit check treats as no rating chosen.
            val rating = remember {
                mutableStateOf(DEFAULT_VALUE)
            }

            val name = remember {
                mutableStateOf("")
            }

            val email = remember {
                mutableStateOf("")
            }

            val review = remember {
                mutableStateOf("")
            }

            // A logged-in user's name and email come from the profile, so their fields are hidden
            var nameEnabled = false
            // True means the profile already supplied the value, so its field is hidden and
            // skipped by validation.
            var emailEnabled = false
            val prefs = requireContext()
                .getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
            // A missing key reads as false, so the user is treated as a guest and both fields are
            // shown.
            val isLoggedIn = prefs.getBoolean("isLoggedIn", false)

            if (isLoggedIn) {
                if (ApiData.instance == null) {
                    ApiData.instance = ApiData()
                }
                val data = ApiData.instance!!.getUserProfileData(requireContext())

                if (data != null) {
                    // The full name is preferred; otherwise first and last name are joined with a
                    // space, e.g. "Ana" and "Lee" give "Ana Lee". If both are empty, the name
                    // field stays visible.
                    if (!data.name.isNullOrEmpty()) {
                        nameEnabled = true
                        // Written during composition, so each recomposition sets the name again
                        // from the profile.
                        name.value = data.name
                    } else if (!data.first_name.isNullOrEmpty()) {
                        nameEnabled = true
                        name.value = data.first_name + " " + data.last_name
                    }

                    // Only a non-empty profile email hides the email field; otherwise the user
                    // must type one.
                    if (data.email.isNotEmpty()) {
                        emailEnabled = true
                        email.value = data.email
                    }
                }
            }

            Row(modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 30.1.dp)) {
                // The callback stores the star count picked in the bar, replacing the initial
                // zero.
                StarRatingBar().Content(
                    R.drawable.ic_new_review_full_star,
                    R.drawable.ic_new_review_empty_star,
                    20.dp,
                ) { rating.value = it }
            }

            // Shown only when the profile gave no usable name; the email field below follows the
            // same rule.
            if (!nameEnabled) {
                Row(modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp)) {
                    TextField(
                        value = name.value,
                        onValueChange = { name.value = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(BorderStroke(1.dp, colorResource(R.color.grey_1)), RoundedCornerShape(5.dp)),
                        textStyle = TextStyle(
                            color = colorResource(R.color.black),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = appFontFamily,
                        ),
                        label = { Text(text = getString(R.string.name)) },
                        placeholder = { Text(text = stringResource(R.string.name)) },
                        singleLine = true,
                        colors = TextFieldDefaults.textFieldColors(
                            backgroundColor = Color.Transparent,
                            cursorColor = Color.Black,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            placeholderColor = colorResource(R.color.grey_1),
                        ),
                    )
                }
            }
            if (!emailEnabled) {
                Row(modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 10.dp)) {
                    TextField(
                        value = email.value,
                        onValueChange = { email.value = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(BorderStroke(1.dp, colorResource(R.color.grey_1)), RoundedCornerShape(5.dp)),
                        textStyle = TextStyle(
                            color = colorResource(R.color.black),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = appFontFamily,
                        ),
                        label = { Text(text = getString(R.string.email)) },
                        placeholder = { Text(text = stringResource(R.string.email)) },
                        singleLine = true,
                        colors = TextFieldDefaults.textFieldColors(
                            backgroundColor = Color.Transparent,
                            cursorColor = Color.Black,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            placeholderColor = colorResource(R.color.grey_1),
                        ),
                    )
                }
            }
            // Always shown; there is no singleLine, so the field wraps multi-line text within its
            // fixed 140dp height.
            Row {
                TextField(
                    value = review.value,
                    onValueChange = { review.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(BorderStroke(1.dp, colorResource(R.color.grey_1)), RoundedCornerShape(5.dp))
                        .height(140.dp),
                    textStyle = TextStyle(
                        color = colorResource(R.color.black),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = appFontFamily,
                    ),
                    placeholder = { Text(text = getString(R.string.review)) },
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = Color.Transparent,
                        cursorColor = Color.Black,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        placeholderColor = colorResource(R.color.grey_1),
                    ),
                )
            }

            // Default color
            var textColor = Color.Black

            // Extract color if available
            defaultData.theme?.base_style
                ?.button_text_color_object
                ?.app_data
                ?.colors
                ?.let { colors ->
                    textColor = if (colors.isNotEmpty()) {
                        // Only the first entry of the colour list is used; an empty list falls
                        // back to black.
                        Color(android.graphics.Color.parseColor(colors.first().hex.toString()))
                    } else {
                        Color.Black
                    }
                }
            // Carries the theme text colour worked out above onto the submit button label.
            val buttonTextStyle = TextStyle(
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Light,
                fontFamily = appFontFamily,
            )

            // Becomes a Brush only when the theme provides button colour data; otherwise it stays
            // null and the plain colour below is tried.
            val gradient = defaultData.theme?.base_style
                ?.button_color_object
                ?.app_data
                ?.let { AppConfig.toComposeData(it) }
            // Yields null when the theme has no button_color or the string cannot be parsed.
            val buttonColor = defaultData.theme?.base_style
                ?.button_color
                // An empty or unreadable colour counts as none.
                ?.takeIf { runCatching { android.graphics.Color.parseColor(it) }.isSuccess }
                ?.let { Color(android.graphics.Color.parseColor(it)) }

            // A gradient takes precedence over a plain button color
            var background: Brush = SolidColor(Color.Black)
            // For example, with no gradient and button_color "#FF0000" the button is solid red;
            // with neither, it stays black.
            if (gradient != null) {
                background = gradient
            } else if (buttonColor != null) {
                background = SolidColor(buttonColor)
            }

            // The Box acts as the submit button. Background, border and click handling all use the
            // same 6dp rounded shape.
            Box(
                modifier = Modifier
                    .padding(horizontal = 0.dp, vertical = 20.dp)
                    .fillMaxWidth()
                    .background(background, RoundedCornerShape(6.dp))
                    .border(1.dp, Color.DarkGray, RoundedCornerShape(6.dp))
                    .clickable {
                        // The rating is checked first, so a zero rating shows the select-rating
                        // error even when the text fields are also empty.
                        if (ratingEnabled && reviewRatingRequired && rating.value == 0) {
                            ToastHelper.error(requireContext(), getString(R.string.select_rating)).show()
                        } else if ((!nameEnabled && name.value.isEmpty()) ||
                            (!emailEnabled && email.value.isEmpty()) ||
                            review.value.isEmpty()
                        ) {
                            // Hidden fields count as filled; only visible name or email fields and
                            // the review text must be non-empty.
                            ToastHelper.error(requireContext(), getString(R.string.fill_all_fields)).show()
                        } else {
                            // SubmitReviewAction checks the email's form too, then posts the review.
                            SubmitReviewAction(
                                this@WriteReviewFragment,
                                rating,
                                Ref.BooleanRef().apply { element = nameEnabled },
                                name,
                                Ref.BooleanRef().apply { element = emailEnabled },
                                email,
                                review,
                            )()
                        }
                    }
                    .clip(RoundedCornerShape(6.dp)),
            ) {
                // The label is centred in the button and styled with the theme-derived text
                // colour.
                Text(
                    text = getString(R.string.submit_rev),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(12.3.dp),
                    fontSize = 16.sp,
                    style = buttonTextStyle,
                )
            }
        }
    }


    companion object {
        /**
         * The initial rating in ReviewScreen; the submit check compares the rating with the
         * literal 0, so the two must stay equal.
         */
        const val DEFAULT_VALUE = 0

    }
}
