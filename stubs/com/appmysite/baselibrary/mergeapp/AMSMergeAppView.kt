package com.appmysite.baselibrary.mergeapp

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import mergeapp.AMSMergeAppViewListener
import mergemodel.MergeAppConfig

/**
 * Stand-in for the UI library's merge-app view (not served here), drawn with plain views: one
 * row per store it is given, with the app name, country name and site URL that the store's
 * show* flags turn on; pressing a row hands that store to the listener (saveMergeAppConfig).
 */
class AMSMergeAppView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: AMSMergeAppViewListener? = null

    init {
        orientation = VERTICAL
    }

    fun setMergeAppListener(listener: AMSMergeAppViewListener) {
        this.listener = listener
    }

    fun setMergeAppList(list: List<MergeAppConfig>) {
        removeAllViews()
        for (store in list) {
            val row = TextView(context)
            row.text = listOfNotNull(
                store.appName.takeIf { store.showAppName == 1 },
                store.countryName.takeIf { store.showCountryName == 1 },
                store.storeUrl.takeIf { store.showSiteUrl == 1 }
            ).joinToString(" - ").ifEmpty { store.appName.orEmpty() }
            row.textSize = 16f
            row.setPadding(32, 32, 32, 32)
            row.setOnClickListener { listener?.saveMergeAppConfig(store) }
            addView(row)
        }
    }
}
