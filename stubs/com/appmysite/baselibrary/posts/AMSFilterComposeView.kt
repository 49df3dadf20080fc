package com.appmysite.baselibrary.posts

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import filter.FilterListener
import filter.FilterOption

/**
 * Stand-in for the UI library's filter view (the library is not served): each filter's label over
 * a tick box per term; a tick sets the term's isSelected, "Apply" hands the options to the
 * listener. Setting the listener asks it for the options.
 */
class AMSFilterComposeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var filterOptions: MutableList<FilterOption> = mutableListOf()

    private var listener: FilterListener? = null
    private val list = LinearLayout(context)

    init {
        orientation = VERTICAL
        list.orientation = VERTICAL
        val scroll = ScrollView(context)
        scroll.addView(list)
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        val apply = Button(context)
        apply.text = "Apply"
        apply.setOnClickListener { listener?.onFiltersSelected(filterOptions) }
        addView(apply, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setFilterListener(filterListener: FilterListener) {
        listener = filterListener
        filterListener.populateFilters()
    }

    /** Shows filterOptions as they are now. */
    fun showFilters() {
        list.removeAllViews()
        for (option in filterOptions) {
            val label = TextView(context)
            label.text = option.label
            label.setTypeface(label.typeface, Typeface.BOLD)
            label.setPadding(24, 24, 24, 8)
            list.addView(label)
            for (term in option.options.orEmpty()) {
                val box = CheckBox(context)
                box.text = term.label
                box.isChecked = term.isSelected
                box.setOnCheckedChangeListener { _, checked -> term.isSelected = checked }
                list.addView(box)
            }
        }
    }
}
