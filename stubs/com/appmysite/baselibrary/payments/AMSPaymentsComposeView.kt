package com.appmysite.baselibrary.payments

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * Stand-in for the UI library's payments view (the library is not served): the gateways it is
 * given as a radio list and a continue button; continue hands the chosen row to the listener (an
 * empty row when none is chosen).
 */
class AMSPaymentsComposeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: PaymentMethodSelectionListener? = null
    private val group = RadioGroup(context)
    private val continueButton = Button(context)
    private var items = listOf<PaymentMethodItem>()

    init {
        orientation = VERTICAL
        addView(group)
        addView(continueButton)
        continueButton.visibility = GONE
        continueButton.setOnClickListener {
            val chosen = items.getOrNull(group.indexOfChild(group.findViewById(group.checkedRadioButtonId)))
            listener?.onPaymentMethodSelected(chosen ?: PaymentMethodItem())
        }
    }

    fun setListener(listener: PaymentMethodSelectionListener) {
        this.listener = listener
    }

    fun showPaymentMethods(methods: List<PaymentMethodItem>, uiState: PaymentMethodsUiState) {
        items = methods
        group.removeAllViews()
        for (method in methods) group.addView(RadioButton(context).apply { text = method.title })
        continueButton.text = uiState.continueText
        uiState.buttonColor?.colors?.firstOrNull()?.let { continueButton.setBackgroundColor(Color.parseColor(it)) }
        uiState.buttonTextColors?.firstOrNull()?.let { continueButton.setTextColor(Color.parseColor(it)) }
        continueButton.visibility = VISIBLE
    }
}
