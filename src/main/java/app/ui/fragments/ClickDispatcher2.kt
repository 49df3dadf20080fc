/*
 * Routes a click to one of seven actions chosen by type: 0 address screen, 1 checkout editor, 2
 * blog list, 3 product detail, 4 forgot-password view, 5 side menu, and any other value the title
 * bar. The listener keeps no state of its own. Each branch casts target and reads or writes that
 * object's fields, so type must match target's class or the cast throws ClassCastException.
 */
package app.ui.fragments

import android.os.Bundle
import android.util.Patterns
import android.view.View
import androidx.core.content.ContextCompat
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.cart.CartProductItem
import com.appmysite.baselibrary.forgotPassword.AMSForgotPasswordView
import com.appmysite.baselibrary.sidemenu.AMSSideMenuView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.appmysite.baselibrary.titlebar.TitleBarListener

class ClickDispatcher2(val target: Any?, val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val addressFragment = target as AddressFragment
                // Opens billing details and passes on whether the address screen was reached from
                // the cart, so the next screen gets the same flag.
                addressFragment.openFragment(BillingDetailsFragment().apply {
                    arguments = Bundle().also {
                        it.putBoolean(
                            "from_cart_screen", addressFragment.fromCartScreen
                        )
                    }
                })
            }
            1 -> {
                val checkoutFragment = target as CheckoutFieldEditorFragment
                // Toggles the ship-to-different-address flag and changes the shipping container
                // and checkbox icon with it, so they match the flag. True shows the container with
                // a tick; false hides it and shows the unchecked icon.
                if (checkoutFragment.shipToBilling) {
                    checkoutFragment.shipToBilling = false
                    checkoutFragment.binding.llContainerShipping.visibility = View.GONE
                    checkoutFragment.binding.ivShipDiffAddress.setImageDrawable(
                        ContextCompat.getDrawable(
                            checkoutFragment.requireContext(), R.drawable.unchecked
                        )
                    )
                } else {
                    checkoutFragment.shipToBilling = true
                    checkoutFragment.binding.llContainerShipping.visibility = View.VISIBLE
                    checkoutFragment.binding.ivShipDiffAddress.setImageDrawable(
                        ContextCompat.getDrawable(
                            checkoutFragment.requireContext(), R.drawable.ic_tick
                        )
                    )
                }
            }
            2 -> {
                val blogListFragment = target as BlogListFragment
                blogListFragment.viewStyle = "grid"
                val context = blogListFragment.requireContext()
                // Saves the grid choice under blogViewType in the shared preferences file, then
                // setupViews redraws the list.
                val editor = context.getSharedPreferences("CMS_SHARED_PREFERENCES", 0).edit()
                editor.putString("blogViewType", blogListFragment.viewStyle)
                editor.apply()
                blogListFragment.setupViews()
            }
            3 -> {
                val fragment = target as ProductDetailFragment
                // Stock limits apply only when manage_stock is a Boolean and true; any other value
                // goes to the plain increment in the else branch.
                if (fragment.presenter.product.manage_stock is Boolean && fragment.presenter.product.manage_stock as Boolean) {

                    if (ApiData.instance == null)
                        ApiData.instance = ApiData()
                    val context = fragment.requireContext()
                    val productId = fragment.presenter.product.id
                    val gson = Gson()
                    val cartProductsJson = context.getSharedPreferences("CMS_SHARED_PREFERENCES", 0)
                        .getString("cart_products", "").toString()
                    var cartProductsInSF = ArrayList<CartProductItem>()

                    // quantity of this product that is already in the stored cart
                    val quantityOfProductOnCart = if (cartProductsJson.isNotEmpty()) {
                        // JSON that cannot be parsed is logged and treated as an empty cart,
                        // giving a quantity of 0 instead of failing the click.
                        cartProductsInSF = try {
                            val type = object : TypeToken<ArrayList<CartProductItem>>() {}.type
                            gson.fromJson(cartProductsJson, type)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ArrayList()
                        }
                        if (cartProductsInSF.isNotEmpty()) {
                            // Only the first cart entry with this product id is counted.
                            val productsInCart = cartProductsInSF.filter { it.id == productId }
                            if (productsInCart.isNotEmpty()) productsInCart.first().quantity.toInt() else 0
                        } else 0
                    } else 0

                    // Empty or non-numeric quantity text counts as 0.
                    val quantitySelected = fragment.binding.etQuantity.text.toString().toIntOrNull() ?: 0
                    val stockQuantity = fragment.presenter.product.stock_quantity
                    // The field goes up only while the cart quantity plus the selected quantity is
                    // below stock. Example: 2 in cart, 3 selected and stock 6 gives 5 < 6, so the
                    // field becomes 4; with stock 5 it stays at 3. A null stock counts as 0, so
                    // the field never goes up.
                    if ((quantityOfProductOnCart + quantitySelected) < (stockQuantity ?: 0)) {
                        fragment.binding.etQuantity.setText((quantitySelected + 1).toString())
                    }
                } else {
                    // Without stock management the field goes up by one, starting from 0 when the
                    // text is not a number.
                    fragment.binding.etQuantity.setText(((fragment.binding.etQuantity.text.toString().toIntOrNull() ?: 0) + 1).toString())
                }
            }

            4 -> {
                val forgotPasswordView = target as AMSForgotPasswordView
                forgotPasswordView.tilEmail.error = ""
                // Only non-empty text that matches Android's EMAIL_ADDRESS pattern reaches
                // sendResetLink; empty or non-matching text sends nothing.
                if (forgotPasswordView.etEmail.text.toString().isEmpty()) {
                    forgotPasswordView.tilEmail.error = null
                } else {
                    if (!Patterns.EMAIL_ADDRESS.matcher(forgotPasswordView.etEmail.text.toString())
                            .matches()
                    ) {
                        forgotPasswordView.tilEmail.error = null
                    } else {
                        forgotPasswordView.listener?.sendResetLink(forgotPasswordView.etEmail.text.toString())
                    }
                }
            }
            5 -> {
                val sideMenuView = target as AMSSideMenuView
                // Forwards the click to the side menu's listener, if one is set.
                sideMenuView.menuActionListener?.attachToHome()
            }
            else -> {
                val titleBar = target as AMSTitleBar
                val menuDrawerListener: TitleBarListener?
                try {
                    menuDrawerListener = titleBar.titleBarListener
                    if (menuDrawerListener != null) {
                        menuDrawerListener.onTitleBarRightClick(AMSTitleBar.TitleBarButton.CART)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
