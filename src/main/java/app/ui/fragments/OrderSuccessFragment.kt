package app.ui.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.data.SplashRepository
import app.h.k.l.z.android.R
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import databinding.FragmentOrderSuccessBinding
import di.ServiceLocator
import utils.PriceFormatter
import viewmodel.CreateOrderViewModel
import viewmodel.SplashViewModel

/**
 * The placed order's result: thanks, and the number, status and total of the order held in the
 * activity's CreateOrderViewModel. No server call.
 */
class OrderSuccessFragment : BaseFragment<SplashViewModel, FragmentOrderSuccessBinding, SplashRepository>(), TitleBarListener {

    private val orderViewModel: CreateOrderViewModel by activityViewModels()

    override fun getViewModelClass(): Class<SplashViewModel> = SplashViewModel::class.java

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentOrderSuccessBinding =
        FragmentOrderSuccessBinding.inflate(inflater, container, false)

    override fun createPresenter(): SplashRepository = SplashRepository(ServiceLocator.get(apiClient))

    override fun getFragmentApplication(): Application = requireActivity().application

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(option, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
        binding.amsTitleBar.setTitleBarHeading(getString(R.string.order_rceived))
        binding.amsTitleBar.setTitleBarListener(this)

        orderViewModel.createOrderResult.observe(viewLifecycleOwner) { order ->
            binding.tvOrderDetails.text = getString(R.string.order_number_status, order.id.toString(),
                order.status.orEmpty(), PriceFormatter.formatPrice(requireContext(), order.total.orEmpty()))
        }
    }
}
