/*
 * Shows the result screen after a payment. A success flag in the arguments chooses the icon and
 * texts. On success, the stored cart is cleared and two activity-scoped view models are told the
 * order went through. createBinding builds the binding by hand and must find all five child views
 * or throw. Both buttons lead back to HomeActivity, one to orders and one to the dashboard.
 */
package app.ui.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBindings
import databinding.TransactionStatusBinding
import app.data.SplashRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.button.AMSButtonView
import viewmodel.CouponViewModel
import viewmodel.ProductDetailViewModel
import di.ServiceLocator
import viewmodel.SplashViewModel

class TransactionStatusFragment : BaseFragment<SplashViewModel, TransactionStatusBinding, SplashRepository>() {


    override fun getFragmentApplication(): Application = requireActivity().application

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): TransactionStatusBinding {
        val view = inflater.inflate(R.layout.fragment_transaction, container, false)
        // id of the view that is reported as missing when a lookup fails
        var missingId = R.id.btn_action
        // Each required child is looked up in a fixed order, and missingId is moved to the next id
        // just before each lookup. When a lookup returns null, the thrown message names exactly
        // that view. Example: if tv_home is absent, missingId already holds R.id.tv_home when the
        // search stops.
        val btnAction = ViewBindings.findChildViewById<AMSButtonView>(view, R.id.btn_action)
        if (btnAction != null) {
            missingId = R.id.iv_transaction_status
            val ivTransactionStatus = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_transaction_status)
            if (ivTransactionStatus != null) {
                missingId = R.id.tv_home
                val tvHome = ViewBindings.findChildViewById<TextView>(view, R.id.tv_home)
                if (tvHome != null) {
                    missingId = R.id.tv_message
                    val tvMessage = ViewBindings.findChildViewById<TextView>(view, R.id.tv_message)
                    if (tvMessage != null) {
                        missingId = R.id.tv_transaction_label
                        val tvTransactionLabel = ViewBindings.findChildViewById<TextView>(view, R.id.tv_transaction_label)
                        if (tvTransactionLabel != null) {
                            // Reached only when all five views were found; the root is cast to
                            // FrameLayout here.
                            return TransactionStatusBinding(
                                view as FrameLayout,
                                btnAction,
                                ivTransactionStatus,
                                tvHome,
                                tvMessage,
                                tvTransactionLabel
                            )
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * The repository is built from the client that ServiceLocator returns for apiClient.
     */
    override fun createPresenter(): SplashRepository = SplashRepository(ServiceLocator.get(apiClient))

    override fun getViewModelClass(): Class<SplashViewModel> = SplashViewModel::class.java

    /**
     * Scoped to the activity, so these instances are shared with other fragments of the same
     * activity.
     */
    private val couponViewModel: CouponViewModel by activityViewModels()
    private val productDetailViewModel: ProductDetailViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // is_success must be passed in the arguments: null arguments make !! throw, and a missing
        // key reads as false, which shows the failure screen.
        val success = arguments?.getBoolean("is_success")!!
        if (success) {
            binding.ivTransactionStatus.setImageResource(R.drawable.ic_transaction_success_png)
            binding.tvMessage.text = resources.getString(R.string.order_rceived)
            binding.tvTransactionLabel.text = resources.getString(R.string.thank_you)

            if (ApiData.instance == null)
                ApiData.instance = ApiData()
            // Creates the ApiData singleton if needed, then empties the stored cart; this happens
            // only on success, so a failed payment keeps the cart.
            ApiData.instance!!.clearCartProducts(requireContext())

            //value is updated
            productDetailViewModel.added.value = true
            couponViewModel.markCompleted()

        } else {
            binding.ivTransactionStatus.setImageResource(R.drawable.ic_transaction_fail_png)
            binding.tvMessage.text = resources.getString(R.string.failed_payment)
            binding.tvTransactionLabel.text = resources.getString(R.string.failed)
        }
        // handling actiion button
        binding.btnAction.setButtonText(binding.btnAction.resources.getString(R.string.view_Orders))
        // On both paths the action button reads as view orders and opens HomeActivity with Orders,
        // while the home text opens it with Dashboard.
        binding.btnAction.setOnClickListener {
            openActivity(HomeActivity::class.java, "Orders", false)
        }

        binding.tvHome.setOnClickListener {
            openActivity(HomeActivity::class.java, "Dashboard", false)
        }
    }
}
