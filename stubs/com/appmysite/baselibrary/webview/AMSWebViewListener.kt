package com.appmysite.baselibrary.webview

import android.content.Intent

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Stand-in for the UI library's web view listener (the library is not served): what the web view
 * reports about its page and asks of its screen.
 */
interface AMSWebViewListener {
    fun onRefreshRequested()
    fun onPageStarted()
    fun onContentHeightChanged(height: Int)
    fun onUrlChanged(url: String)
    fun onPageLoaded()
    fun onPageError()
    fun onWebViewClosed()
    fun startIntentForResult(intent: Intent)
    fun openUrlInNewScreen(url: String)
    fun onTopRequested()
    fun onMenuRequested()
    fun openHomeScreen()
    fun onMenuButtonClick(titleBarOptions: AMSTitleBar.TitleBarOptions)
}
