/*
 * Handles the shipping-methods result for the cart screen. A non-empty success stores the
 * responses and maps each one to a ShippingMethodItem. It then builds button colors and a label
 * from the theme and binds both to the shipping methods view. A null or empty success shows a
 * toast and goes back, and any other result shows a retry toast. Every branch hides the progress
 * bar first.
 */
package app.ui.fragments

import android.text.Html
import android.view.View
import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.shipping.ShippingMethodResponse
import config.AppConfig
import utils.ToastHelper
import shipping.ShippingMethodItem
import shipping.ShippingMethodsConfig

class ShippingMethodsObserver(
    private val owner: CartFragment
) : Observer<Result<List<ShippingMethodResponse>>> {

    override fun onChanged(result: Result<List<ShippingMethodResponse>>) {
        when (result) {
            is Result.Success -> {
                with(owner) {
                    binding.progressBar.visibility = View.GONE

                    val response = result.value
                    if (!response.isNullOrEmpty()) {
                        // addAll keeps any methods already in the list, so a second success adds
                        // to it rather than replacing it.
                        shippingMethods.addAll(response)

                        val models = response.map { r ->
                            ShippingMethodItem().apply {
                                id = r.id
                                title = r.title
                                methodId = r.method_id
                                // Summed as BigDecimal so decimal amounts add exactly: a cost of
                                // 5.10 plus a tax of 0.51 gives 5.61.
                                cost = r.cost.toBigDecimal()
                                    .add(r.tax.toBigDecimal())
                                    .toString()
                                // The configured symbol is parsed as HTML, so an entity-encoded
                                // symbol becomes its plain character.
                                symbol = Html.fromHtml(
                                    AppConfig.defaultData?.currency_symbol ?: "",
                                    Html.FROM_HTML_MODE_COMPACT
                                ).toString()
                            }
                        }

                        val config = ShippingMethodsConfig().apply {
                            buttonColor = AppConfig.defaultData?.theme?.base_style?.button_color_object?.app_data
                                ?.let { AppConfig.toColorValue(it) }
                            // Text colors are set only when the theme yields a non-empty color
                            // list; otherwise buttonTextColors keeps the config's own default.
                            AppConfig.defaultData?.theme?.base_style?.button_text_color_object?.let {
                                AppConfig.toColorValue(it.app_data).colors
                            }?.takeIf { it.isNotEmpty() }?.let { colors ->
                                buttonTextColors = colors.toMutableList()
                            }
                            continueLabel = resources.getString(R.string.continue_)
                        }

                        binding.shippingMethodsView.bind(models, config)
                    } else {
                        ToastHelper.makeText(
                            requireContext(),
                            resources.getString(R.string.change_your_address)
                        ).show()
                        // After the toast, the user is sent back through the activity's back
                        // dispatcher.
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                }
            }

            is Result.Failure -> {
                owner.binding.progressBar.visibility = View.GONE
                ToastHelper.makeText(owner.requireContext(), "Please try again later!").show()
            }

            else -> {
                owner.binding.progressBar.visibility = View.GONE
                ToastHelper.makeText(owner.requireContext(), "Please try again later!").show()
            }
        }
    }
}
