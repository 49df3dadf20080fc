/*
 * Lets the current user turn reward points into a cart discount. It loads the points-and-rewards
 * settings, works out how many points may be redeemed against the cart, and asks the server what
 * discount those points are worth. onViewCreated starts PointsAndRewardsCoroutine on the presenter
 * and observes presenter.pointsAndRewards; that observer fills the points field from the balance,
 * the cart total and the configured min and max discounts, using the companion's conversion
 * helpers. The redeem button runs fetchEffectiveDiscount, whose result arrives in
 * presenter.effectiveDiscount; observeEffectiveDiscount, registered in onViewCreated before any
 * tap can happen, stores a successful value in the activity-scoped CouponViewModel and goes back.
 * Cart, profile and default settings come from the ApiData singleton, which is created on demand
 * before each use.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Application
import android.os.Bundle
import android.util.Log
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import app.api.Result
import app.h.k.l.z.android.R
import databinding.FragmentRewardsBinding
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.rewards.EffectiveRewardsDiscountModel
import app.h.k.l.z.android.network.models.rewards.LineItemsRewards
import app.h.k.l.z.android.network.models.rewards.RewardDiscountModel
import app.h.k.l.z.android.network.models.rewards.RewardPointsDetails
import app.h.k.l.z.android.network.models.rewards.RewardsData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import di.ServiceLocator
import extensions.roundOff
import app.data.RewardsRepository
import com.appmysite.baselibrary.titlebar.TitleBarListener
import kotlinx.coroutines.launch
import utils.ToastHelper
import viewmodel.CouponViewModel
import viewmodel.EffectiveDiscountCoroutine
import viewmodel.PointsAndRewardsCoroutine
import viewmodel.RewardsViewModel
import java.util.Locale

/**
 * The first type argument matches getViewModelClass and the third is what createPresenter returns.
 * `presenter` is used throughout for its viewModelScope and its pointsAndRewards and
 * effectiveDiscount results. The fragment is its own TitleBarListener, set in onViewCreated.
 */
class RewardsFragment : BaseFragment<RewardsViewModel, FragmentRewardsBinding, RewardsRepository>(), TitleBarListener {
    /**
     * Scoped to the hosting activity through activityViewModels, so the couponCode written after a
     * successful redemption outlives this fragment. Inside onViewCreated the local `viewModel` is
     * the presenter, not this field.
     */
    private val viewModel: CouponViewModel by activityViewModels()

    companion object {
        const val INITIAL_STATE = 0

        // kinds of limit read by getMaxPointsForType
        private const val TAKE_POINTS_VALUE = 1
        private const val MAX_POINTS_VALUE = 2
        private const val ALL_POINTS_VALUE = 3

        // Adds price × quantity for each cart line whose product status is "publish" and whose
        // on_sale flag is non-null. An on-sale line uses sale_price when it is non-empty,
        // otherwise price. Each unit price is rounded to two decimals through a format-and-parse
        // before multiplying, e.g. sale_price "9.999" with quantity 3 → "10.00" → 10.0 → adds
        // 30.0. An empty list returns 0, and a null price reaching !! throws NullPointerException
        // to the caller.
        fun calculateCartTotal(cartProducts: ArrayList<CartProductItem>): Float {
            var sum = 0f
            for (cartProduct in cartProducts) {
                if (cartProduct.originalProduct?.status == "publish") {
                    // products without an on-sale flag are left out of the total
                    cartProduct.originalProduct?.on_sale?.let { onSale ->
                        val price: Float
                        price = if (onSale) {
                            val regularPrice = cartProduct.originalProduct?.price?.toFloat()
                            if (!cartProduct.originalProduct?.sale_price.isNullOrEmpty()) {
                                cartProduct.originalProduct?.sale_price?.toFloat()?.let {
                                    // Locale.ENGLISH keeps the decimal separator a dot, so the
                                    // formatted string parses back with toFloat whatever the
                                    // device locale.
                                    String.format(
                                        Locale.ENGLISH,
                                        "%.2f",
                                        it
                                    ).toFloat()
                                }!!
                            } else {
                                regularPrice?.let {
                                    String.format(
                                        Locale.ENGLISH, "%.2f",
                                        it
                                    ).toFloat()
                                }!!
                            }
                        } else {
                            cartProduct.originalProduct?.price?.toFloat()?.let {
                                String.format(
                                    Locale.ENGLISH, "%.2f",
                                    it
                                ).toFloat()
                            }!!
                        }
                        sum += (price * cartProduct.quantity.toFloat())
                    }
                }
            }
            return sum
        }

        // Converts a point count to money using a "points:money" ratio. With ratio "100:1" and 250
        // points it computes 250 / 100 × 1 = 2.5, passes that through roundOff and returns it as a
        // string. A null ratio gives an empty string; a ratio without a colon fails when index 1
        // is read.
        fun pointsToCurrency(points: Int, ratio: String?): String {
            return if (ratio != null) {
                // ratio is "points:money"
                val pointsAndMoney = ratio.split(":")
                val money = roundOff(pointsAndMoney[1].toFloat())
                val currency = roundOff(points.div(roundOff(pointsAndMoney[0].toFloat())).times(money))
                currency.toString()
            } else {
                ""
            }
        }

        // Turns one configured cart discount limit into points. TAKE_POINTS_VALUE reads the min
        // discount; the other two constants read the max discount. The amount is rounded to two
        // decimals and converted with amountToPoints at the redeem ratio. It returns 0 when
        // rewardsData is null, the limit is null or empty, the type is none of the three
        // constants, or the ratio is null or empty. Example: max discount "5" at "100:1" → 5 / 1 ×
        // 100 + 0.5 → 500.
        fun getMaxPointsForType(rewardsData: RewardsData?, typeOfData: Int): Int {
            var maxPoints = 0
            rewardsData?.let {
                when (typeOfData) {
                    TAKE_POINTS_VALUE -> {

                        // This inner `it` is the min-discount string and shadows the RewardsData
                        // `it`, which is why the ratio below is read from rewardsData by name.
                        it.wc_points_rewards_cart_min_discount?.let {
                            if (!it.isNullOrEmpty()) {
                                val value = it.toFloat()
                                val discount = String.format(Locale.ENGLISH, "%.2f", value).toFloat()
                                maxPoints = amountToPoints(
                                    rewardsData.wc_points_rewards_redeem_points_ratio,
                                    discount.toDouble()
                                )
                            }
                        }

                    }


                    // MAX_POINTS_VALUE and ALL_POINTS_VALUE share this branch, so both
                    // read the cart max discount and return the same number of points.
                    MAX_POINTS_VALUE, ALL_POINTS_VALUE -> {
                        rewardsData.wc_points_rewards_cart_max_discount?.let {
                            if (!it.isNullOrEmpty()) {
                                val value = it.toFloat()
                                val discount = String.format(Locale.ENGLISH, "%.2f", value).toFloat()
                                maxPoints = amountToPoints(
                                    rewardsData.wc_points_rewards_redeem_points_ratio,
                                    discount.toDouble()
                                )
                            }
                        }
                    }
                }
            }
            return maxPoints
        }

        // The same money-to-points conversion as amountToPoints, but with no rounding to a whole
        // point; it returns the Double's string form. For example, ratio "100:1" with 2.5 gives
        // "250.0". A null ratio gives "", so callers that parse the result must handle the empty
        // case, as the min-points code in the rewards observer does.
        fun amountToPointsText(ratio: String?, money: Double): String {
            return if (ratio != null) {
                val pointsAndMoney = ratio.split(":")
                val points = roundOff(pointsAndMoney[0].toFloat())
                val ratioMoney = roundOff(pointsAndMoney[1].toFloat())
                val currency = money.div(ratioMoney).times(points)
                currency.toString()
            } else {
                ""
            }
        }

        // Returns 0 for a null or empty ratio, so a missing ratio makes every limit and cart
        // conversion 0 points. Example: 1.237 at "100:1" → 123.7 + 0.5 = 124.2 → toInt truncates
        // to 124; the added 0.5 is what turns truncation into rounding for non-negative amounts.
        fun amountToPoints(ratio: String?, money: Double): Int {
            var discountBy = 0
            if (!ratio.isNullOrEmpty()) {
                // ratio is "points:money"; the result is rounded to the nearest point
                val pointsAndMoney = ratio.split(":")
                val points = roundOff(pointsAndMoney[0].toFloat())
                val ratioMoney = roundOff(pointsAndMoney[1].toFloat())
                discountBy = ((money.div(ratioMoney)).times(points) + 0.5).toInt()
            }
            return discountBy
        }

    }


    /**
     * The settings from the latest successful pointsAndRewards result. It is null until one
     * arrives, and while it is null getMaxPointsForType returns 0.
     */
    private var rewardsData: RewardsData? = null
    /**
     * Its appliedPoints is subtracted from the displayed balance once discountApplied is true.
     */
    private val rewardPointsDetails = RewardPointsDetails()

    /**
     * The effective_discount_value of the first RewardDiscountModel from the last successful
     * effective-discount call. It is also pushed, as a string, into the shared couponCode.
     */
    private var effectiveDiscount: Double = 0.0
    /**
     * The balance shown on screen. It is the profile's ams_rewards_points_balance, minus
     * appliedPoints once a discount has been applied, and every prefill branch compares against
     * it.
     */
    private var availablePoints: Int = 0
    /**
     * Set true on a successful redemption and not reset in this fragment, so every later settings
     * result subtracts the applied points.
     */
    private var discountApplied: Boolean = false

    /**
     * Read from the stored user profile in onViewCreated and again on each successful settings
     * result. It is sent as a string in the effective-discount request.
     */
    private var userId: Int = 0
    /**
     * The minimum redeemable points, parsed from the min cart discount converted to points. It is
     * 1.0 when that limit is missing or the ratio is null.
     */
    private var minimumPoints: Double = 0.0

    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentRewardsBinding {
        return FragmentRewardsBinding.inflate(inflater,container,false)
    }

    override fun onTitleBarRightClick(options: AMSTitleBar.TitleBarButton) {

    }

    /**
     * Routes the title-bar back button through the dispatcher, so it reaches the same
     * OnBackPressedCallback as the system back key.
     */
    override fun onTitleBarLeftClick(options: AMSTitleBar.TitleBarOptions) {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    /**
     * Wraps whatever ServiceLocator returns for apiClient in a RewardsRepository.
     */
    override fun createPresenter(): RewardsRepository {
        val api = ServiceLocator.get(apiClient)
        return RewardsRepository(api)
    }

    override fun getViewModelClass() = RewardsViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner and enabled from the start. While the
        // fragment is at least started, this callback takes every back press, including those
        // forwarded by onTitleBarLeftClick and observeEffectiveDiscount.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                try {
                    // Inside HomeActivity the fragment is removed through removeFragment. Any
                    // other host pops the top back-stack entry instead.
                    if (requireActivity() is HomeActivity) {
                        val activity: HomeActivity = requireActivity() as HomeActivity
                        activity.removeFragment(this@RewardsFragment)
                    } else {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.amsTitleBar.setTitleBarListener(this)
        binding.amsTitleBar.setTitleBarHeading("Redeem Rewards")
        // Creating the instance on demand here and before every later use means the following !!
        // never meets a null instance.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val defaultData = ApiData.instance!!.getDefaultData(requireContext())
        // Shadows the CouponViewModel field for the rest of onViewCreated, so `viewModel` below is
        // the presenter.
        val viewModel = presenter
        // A missing settings URL throws here, before the button listener or either observer is set
        // up.
        val settingsUrl = defaultData.api_version_info?.api_ams_wc_get_pr_settings?.apiUrl!!
        // Runs in the presenter's viewModelScope. Its result reaches this screen through
        // presenter.pointsAndRewards, observed below.
        viewModel.viewModelScope.launch { PointsAndRewardsCoroutine(viewModel, settingsUrl).run() }


        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val userProfileData = ApiData.instance!!.getUserProfileData(requireContext())
        // The stored profile and its id must be present here. The id is read again each time
        // settings arrive.
        userId = userProfileData?.id!!
        binding.btnRedeemRewards.setButtonText("REDEEM POINTS")
        // Each tap sends whatever the points field currently holds, prefilled or typed.
        binding.btnRedeemRewards.setOnClickListener {
            fetchEffectiveDiscount()

        }
        // Registered with viewLifecycleOwner before any tap can fire, so no effective-discount
        // result is missed and the observer goes away with the view.
        observeEffectiveDiscount()
        // First paint of the balance from the stored profile. The settings observer later replaces
        // this text with the adjusted availablePoints.
        if(!userProfileData.ams_rewards_points_balance.toString().isNullOrEmpty() && userProfileData.ams_rewards_points_balance.toString() != "0"){
            binding.tvRewardPoints.text = "${userProfileData.ams_rewards_points_balance} pts"
        }else{
            binding.tvRewardPoints.text = "0 pts"
        }
        // Fires for each settings result while the view is alive. A success stores rewardsData,
        // recomputes availablePoints, fills the points field and then sets the minimum text; any
        // other result shows a retry toast.
        presenter.pointsAndRewards.observe(viewLifecycleOwner) {
            if(it is Result.Success){
                (it as Result.Success<RewardsData>).value.let { data: RewardsData ->
                    rewardsData = data
                    if (ApiData.instance == null) {
                        ApiData.instance = ApiData()
                    }
                    // The profile is read again here rather than reused from above, so the balance
                    // matches what is stored when the result arrives.
                    val userData = ApiData.instance!!.getUserProfileData(requireContext())!!
                    availablePoints = userData.ams_rewards_points_balance
                    // Example: a balance of 800 with appliedPoints 300 after a redemption shows
                    // "500 pts".
                    if(discountApplied){
                        availablePoints -= rewardPointsDetails.appliedPoints
                    }
                    binding.tvRewardPoints.text = "$availablePoints pts"
                    userId = userData.id

                    // A zero balance only changes the hint and shows the red error, leaving the
                    // field's enabled state as it was. Any other balance enables the field first.
                    when(availablePoints){
                        0 ->{
                            binding.etCoupon.hint = "No Rewards Points"
                            showCouponError("No Rewards Points")
                        }
                        else ->{
                            binding.etCoupon.isEnabled = true
                            // The amount is computed and the field locked only when partial
                            // redemption is not "yes". With "yes", the field stays enabled with
                            // whatever text it has, for the user to type in.
                            if (rewardsData?.wc_points_rewards_partial_redemption_enabled != "yes") {

                                // minPoints below is the min-discount limit in points. All three
                                // values are 0 when their limit or the ratio is missing.
                                val maximumPoints = getMaxPointsForType(rewardsData,
                                    ALL_POINTS_VALUE
                                )
                                val minPoints = getMaxPointsForType(rewardsData,
                                    TAKE_POINTS_VALUE
                                )
                                val maxPoints = getMaxPointsForType(rewardsData,
                                    MAX_POINTS_VALUE
                                )

                                // A balance below the min-discount points goes to the "No reward
                                // points" branch, which also disables the field.
                                if (availablePoints >= minPoints) {
                                        try {
                                            if (ApiData.instance == null) {
                                                ApiData.instance = ApiData()
                                            }
                                            // itemCount adds each line's quantity, truncated to
                                            // Int, and is used below to scale maximumPoints into a
                                            // per-item allowance.
                                            val cartProducts = ApiData.instance!!.getCartProducts(requireContext())
                                            var itemCount = 0
                                            for (item in cartProducts){
                                                itemCount += item.quantity.toInt()
                                            }
                                            val cartTotal = calculateCartTotal(cartProducts)
                                            amountToPoints(
                                                rewardsData?.wc_points_rewards_redeem_points_ratio,
                                                cartTotal.toDouble()
                                            )

                                            // Every branch below sets a point count and disables
                                            // the field, so only the computed amount can be
                                            // redeemed. Example with ratio "100:1", max discount
                                            // "5" (maxPoints 500), balance 800, two items and a
                                            // cart of 620.0: 620 ≥ 500 and points = 2 × 500 = 1000
                                            // ≥ 500, so the field shows 500 and the worth comes
                                            // from pointsToCurrency(500), which is 500 / 100 × 1 =
                                            // 5.
                                            if (maximumPoints > 0) {
                                                if (maxPoints > 0) {
                                                    if (availablePoints >= maxPoints) {
                                                        // cartTotal is truncated to whole currency units and
                                                        // compared directly with point counts here and in
                                                        // the branches below.
                                                        if (cartTotal.toInt() >= maxPoints) {
                                                            val points = itemCount * maximumPoints
                                                            if (points >= maxPoints) {
                                                                binding.etCoupon.setText(maxPoints.toString())
                                                                binding.etCoupon.isEnabled = false
                                                                showPointsWorth(pointsToCurrency(maxPoints,
                                                                    rewardsData?.wc_points_rewards_redeem_points_ratio))
                                                            } else {
                                                                // This branch sets no worth text, so tvCouponStatus
                                                                // keeps what it showed before.
                                                                binding.etCoupon.setText(points.toString())
                                                                binding.etCoupon.isEnabled = false
                                                            }
                                                        } else {
                                                            val points = itemCount * maximumPoints
                                                            // The cart is below the cap. When the per-item
                                                            // allowance covers it, the field gets the cart
                                                            // converted to points and the worth is the raw cart
                                                            // total. For a 40.0 cart: 1000 ≥ 40, so the field
                                                            // shows amountToPoints(40.0) = 4000 and the worth is
                                                            // "40.0".
                                                            if (points >= cartTotal.toInt()) {
                                                                val cartPoints = amountToPoints(
                                                                    rewardsData?.wc_points_rewards_redeem_points_ratio,
                                                                    cartTotal.toDouble())
                                                                binding.etCoupon.setText(cartPoints.toString())
                                                                binding.etCoupon.isEnabled = false
                                                                showPointsWorth(cartTotal.toString())
                                                            } else {
                                                                binding.etCoupon.isEnabled = false
                                                                binding.etCoupon.setText(points.toString())
                                                                showPointsWorth(pointsToCurrency(points,
                                                                    rewardsData?.wc_points_rewards_redeem_points_ratio))
                                                            }
                                                        }
                                                    } else {
                                                        // The balance is below the cap. The balance itself
                                                        // is offered when the truncated cart total reaches
                                                        // it and the allowance covers it; otherwise the
                                                        // allowance, or the cart's points, is offered.
                                                        if (cartTotal.toInt() >= availablePoints) {
                                                            val points = itemCount * maximumPoints
                                                            if (points >= availablePoints) {
                                                                binding.etCoupon.setText(availablePoints.toString())
                                                                binding.etCoupon.isEnabled = false
                                                                showPointsWorth(pointsToCurrency(availablePoints,
                                                                    rewardsData?.wc_points_rewards_redeem_points_ratio))
                                                            } else {
                                                                binding.etCoupon.setText(points.toString())
                                                                binding.etCoupon.isEnabled = false
                                                                showPointsWorth(pointsToCurrency(points,
                                                                    rewardsData?.wc_points_rewards_redeem_points_ratio))
                                                            }
                                                        } else {
                                                            val points = itemCount * maximumPoints
                                                            if (points >= cartTotal.toInt()) {
                                                                val cartPoints = amountToPoints(
                                                                    rewardsData?.wc_points_rewards_redeem_points_ratio,
                                                                    cartTotal.toDouble())
                                                                binding.etCoupon.setText(cartPoints.toString())
                                                                binding.etCoupon.isEnabled = false
                                                                showPointsWorth(cartTotal.toString())
                                                            } else {
                                                                binding.etCoupon.isEnabled = false
                                                                binding.etCoupon.setText(points.toString())
                                                                showPointsWorth(pointsToCurrency(points,
                                                                    rewardsData?.wc_points_rewards_redeem_points_ratio))
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    if (cartTotal.toInt() >= availablePoints) {
                                                        val points = itemCount * maximumPoints
                                                        if (points >= availablePoints) {
                                                            binding.etCoupon.setText(availablePoints.toString())
                                                            binding.etCoupon.isEnabled = false
                                                            showPointsWorth(pointsToCurrency(availablePoints,
                                                                rewardsData?.wc_points_rewards_redeem_points_ratio))
                                                        } else {
                                                            binding.etCoupon.setText(points.toString())
                                                            binding.etCoupon.isEnabled = false
                                                            showPointsWorth(pointsToCurrency(points,
                                                                rewardsData?.wc_points_rewards_redeem_points_ratio))
                                                        }
                                                    } else {
                                                        val points = itemCount * maximumPoints
                                                        if (points >= cartTotal.toInt()) {
                                                            val cartPoints = amountToPoints(
                                                                rewardsData?.wc_points_rewards_redeem_points_ratio,
                                                                cartTotal.toDouble())
                                                            binding.etCoupon.isEnabled = false
                                                            binding.etCoupon.setText(cartPoints.toString())
                                                            showPointsWorth(cartTotal.toString())
                                                        } else {
                                                            binding.etCoupon.setText(points.toString())
                                                            binding.etCoupon.isEnabled = false
                                                            showPointsWorth(pointsToCurrency(points,
                                                                rewardsData?.wc_points_rewards_redeem_points_ratio))
                                                        }
                                                    }
                                                }
                                            } else if (maxPoints > 0) {
                                                if (availablePoints >= maxPoints) {
                                                    if (cartTotal.toInt() >= maxPoints) {
                                                        binding.etCoupon.setText(maxPoints.toString())
                                                        binding.etCoupon.isEnabled = false
                                                        showPointsWorth(pointsToCurrency(maxPoints,
                                                            rewardsData?.wc_points_rewards_redeem_points_ratio))
                                                    } else {
                                                        val cartPoints = amountToPoints(
                                                            rewardsData?.wc_points_rewards_redeem_points_ratio,
                                                            cartTotal.toDouble())
                                                        binding.etCoupon.setText(cartPoints.toString())
                                                        binding.etCoupon.isEnabled = false
                                                        showPointsWorth(cartTotal.toString())
                                                    }
                                                } else if (cartTotal.toInt() >= availablePoints) {
                                                    binding.etCoupon.setText(availablePoints.toString())
                                                    binding.etCoupon.isEnabled = false
                                                    showPointsWorth(pointsToCurrency(availablePoints,
                                                        rewardsData?.wc_points_rewards_redeem_points_ratio))
                                                } else {
                                                    val cartPoints = amountToPoints(
                                                        rewardsData?.wc_points_rewards_redeem_points_ratio,
                                                        cartTotal.toDouble())
                                                    binding.etCoupon.setText(cartPoints.toString())
                                                    binding.etCoupon.isEnabled = false
                                                    showPointsWorth(cartTotal.toString())
                                                }
                                            } else if (cartTotal.toInt() >= availablePoints) {
                                                binding.etCoupon.setText(availablePoints.toString())
                                                binding.etCoupon.isEnabled = false
                                                showPointsWorth(pointsToCurrency(availablePoints,
                                                    rewardsData?.wc_points_rewards_redeem_points_ratio))
                                            } else {
                                                val cartPoints = amountToPoints(
                                                    rewardsData?.wc_points_rewards_redeem_points_ratio,
                                                    cartTotal.toDouble())
                                                binding.etCoupon.setText(cartPoints.toString())
                                                binding.etCoupon.isEnabled = false
                                                showPointsWorth(cartTotal.toString())
                                            }
                                        } catch (ex: Exception) {
                                            ex.printStackTrace()
                                        }


                                } else {
                                    // This is reached only when the balance is below minPoints;
                                    // the field is disabled so nothing can be redeemed.
                                    binding.etCoupon.hint = "No reward points"
                                    binding.etCoupon.isEnabled = false

                                    showCouponError("No reward points")
                                }
                            }

                        }
                    }

                    // Runs for every successful result, whatever the balance. Example: min
                    // discount "2" at "100:1" → amountToPointsText gives "200.0", which is shown
                    // after the minimum_pointsto_redeem text and parsed to 200.0.
                    val minCartDiscountValue = rewardsData?.wc_points_rewards_cart_min_discount
                    minimumPoints = if (!minCartDiscountValue.isNullOrEmpty()) {
                        val minPoints: Double
                        val value = minCartDiscountValue.toFloat()
                        val minCartDiscount = String.format(Locale.ENGLISH, "%.2f", value).toFloat()
                        val minCartDiscountInPoints = amountToPointsText(
                            rewardsData?.wc_points_rewards_redeem_points_ratio,
                            minCartDiscount.toDouble()
                        )
                        val minPointsText = resources.getString(R.string.minimum_pointsto_redeem) + ": " + minCartDiscountInPoints
                        binding.tvMinimumPoints.text =minPointsText
                        // A null ratio makes amountToPointsText return "", which falls back to
                        // 1.0.
                        minPoints = if (minCartDiscountInPoints.isNotEmpty()) {
                            minCartDiscountInPoints.toDouble()
                        } else {
                            1.0
                        }
                        minPoints
                    }else{
                        val minPoints: Double
                        // With no min discount configured, the label reads ": 1" and minimumPoints
                        // becomes 1.0.
                        val minPointsText = resources.getString(R.string.minimum_pointsto_redeem) + ": 1"
                        binding.tvMinimumPoints.text =minPointsText
                        minPoints = 1.0
                        minPoints
                    }

                }
            }else{
                // Any non-success result toasts the retry message and logs it. rewardsData, the
                // balance and the field keep their previous values.
                ToastHelper.makeText(requireContext(), resources.getString(R.string.plsTry)).show()
                Log.d(RewardsFragment::class.java.name,"Error in rewards API")
            }

        }

    }

    /**
     * Hides the status icon and shows "Points Worth:" in grey, then the currency symbol from
     * default data and the given text in dark grey. The text is inserted as given, so callers pass
     * either a pointsToCurrency string or a raw cart total. FROM_HTML_MODE_COMPACT needs API 24 or
     * later.
     */
    @SuppressLint("SetTextI18n")
    fun showPointsWorth(pointsWorth: String) {
        binding.ivCouponStatus.visibility = View.GONE

        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val s =
            "<font color=#a1a1a1>Points Worth: </font><font color=#333333>${ApiData.instance!!.getDefaultData(requireContext()).currency_symbol}$pointsWorth</font>"
        binding.tvCouponStatus.text = Html.fromHtml(s, Html.FROM_HTML_MODE_COMPACT)

    }

    /** Registered once per view, so any number of presses closes this screen once. */
    private fun observeEffectiveDiscount() {
        // Each emission hides the progress bar first, whatever the outcome.
        presenter.effectiveDiscount.observe(viewLifecycleOwner){
            binding.progressBar.visibility = View.GONE

            if(it is Result.Success){
                // Only the first RewardDiscountModel is read, so an empty success list throws
                // IndexOutOfBoundsException here.
                this.effectiveDiscount = (it as Result.Success<List<RewardDiscountModel>>).value[0].effective_discount_value
                discountApplied = true
                // Written before going back, so the shared CouponViewModel already holds the
                // discount when this fragment is removed.
                viewModel.couponCode.value = this.effectiveDiscount.toString()
                // Goes through the callback registered in onCreate, so the fragment is removed the
                // same way as on a user back press.
                activity?.onBackPressedDispatcher?.onBackPressed()
            }else if(it is Result.Failure){
                // Re-enables the field even when a prefill branch had locked it, so the user can
                // edit the amount and retry.
                binding.etCoupon.isEnabled = true
                ToastHelper.makeText(
                    requireContext(),
                    resources.getString(R.string.plsTry)
                ).show()
            }else{
                // Any result that is neither a success nor a failure is handled the same way as a
                // failure.
                binding.etCoupon.isEnabled = true
                ToastHelper.makeText(
                    requireContext(),
                    resources.getString(R.string.plsTry)
                ).show()
            }
        }
    }

    /**
     * Builds the effective-discount request from the stored cart and the points field, then
     * launches it. The answer comes back through presenter.effectiveDiscount and is handled by
     * observeEffectiveDiscount.
     */
    fun fetchEffectiveDiscount() {
        val products: ArrayList<LineItemsRewards> = arrayListOf()
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val cartProducts = ApiData.instance!!.getCartProducts(requireContext())
        for (item in cartProducts){
            val lineItem = LineItemsRewards()
            // A line with id 0 is sent by its variationId; for example, id 0 with variationId 57
            // gives product_id "57". Any other line uses its id.
            if(item.id == 0){
                lineItem.product_id = item.variationId.toString()
            }else{
                lineItem.product_id = item.id.toString()
            }

            // The quantity is truncated to Int for the request.
            lineItem.quantity = item.quantity.toInt()
            products.add(lineItem)
        }
        // coupon_code carries the trimmed text of the points field, e.g. "500", together with the
        // user id and one line item per cart line.
        val effectiveDiscount = EffectiveRewardsDiscountModel(
            userId = userId.toString(),
            coupon_code = binding.etCoupon.text.toString().trim(),
            line_items = products
        )
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val selectedCurrency = ApiData.instance!!.getDefaultData(requireContext())
        val url =
            selectedCurrency.api_version_info?.api_ams_wc_get_pr_effective_discount?.apiUrl

        // A missing effective-discount URL throws here, before anything is launched. The request
        // runs in the presenter's viewModelScope.
        presenter.viewModelScope.launch { EffectiveDiscountCoroutine(presenter, url!!, effectiveDiscount).run() }

    }

    /**
     * Shows the message in tvCouponStatus in the invalid color with the incorrect icon, and plays
     * error_animation on the redeem button rather than on the field. The color is resolved against
     * a fresh theme from newTheme, not the activity's theme.
     */
    private fun showCouponError(error: String) {
        binding.progressBar.visibility = View.GONE

        binding.tvCouponStatus.text = error
        binding.tvCouponStatus.setTextColor(
            binding.tvCouponStatus.resources.getColor(
                R.color.invalid,
                binding.tvCouponStatus.resources.newTheme()
            )
        )
        binding.ivCouponStatus.visibility = View.VISIBLE
        binding.ivCouponStatus.setImageResource(R.drawable.ic_incorrect)
        val animation: Animation = AnimationUtils.loadAnimation(requireContext(), R.anim.error_animation)
        binding.btnRedeemRewards.startAnimation(animation)
    }



}
