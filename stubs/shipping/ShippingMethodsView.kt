package shipping

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * Stand-in for the UI library's shipping-methods view (the library is not served): lists the
 * methods it is given as choices ("title: symbol cost"), the first one chosen; the chosen one goes
 * to onMethodSelected.
 */
class ShippingMethodsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    var onMethodSelected: ((ShippingMethodItem) -> Unit)? = null

    fun bind(methods: List<ShippingMethodItem>, config: ShippingMethodsConfig) {
        removeAllViews()
        val group = RadioGroup(context)
        methods.forEachIndexed { index, method ->
            group.addView(RadioButton(context).apply {
                id = index + 1
                text = "${method.title}: ${method.symbol}${method.cost}"
            })
        }
        group.setOnCheckedChangeListener { _, checked -> methods.getOrNull(checked - 1)?.let { onMethodSelected?.invoke(it) } }
        if (methods.isNotEmpty()) group.check(1)
        addView(group)
    }
}
