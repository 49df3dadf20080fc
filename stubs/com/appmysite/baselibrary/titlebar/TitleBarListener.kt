package com.appmysite.baselibrary.titlebar

/**
 * Stand-in for the UI library's title-bar listener (the library is not served): what the bar
 * reports when its buttons are pressed.
 */
interface TitleBarListener {
    fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {}
    fun onTitleBarRightClick(option: AMSTitleBar.TitleBarButton) {}
    fun onSearchTextChanged(text: String) {}
    fun onSearchCleared() {}
    fun onTitleClick() {}
}
