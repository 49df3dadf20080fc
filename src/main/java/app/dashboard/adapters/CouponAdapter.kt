/*
 * Lists coupon codes as plain TextViews built in code. The adapter reads the public coupons list
 * directly, so after changing that list the caller must notify the adapter.
 */
package app.dashboard.adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.h.k.l.z.android.network.models.cart.CouponModelElement

/**
 * Shows the coupons applied in the cart, one code a row.
 */
class CouponAdapter(val coupons: ArrayList<CouponModelElement>) : RecyclerView.Adapter<CouponAdapter.CouponViewHolder>() {

    class CouponViewHolder(val codeText: TextView) : RecyclerView.ViewHolder(codeText)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder =
        CouponViewHolder(TextView(parent.context).apply { setPadding(32, 8, 32, 8) })

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        // Shows only the code of each coupon.
        holder.codeText.text = coupons[position].code
    }

    override fun getItemCount(): Int = coupons.size
}
