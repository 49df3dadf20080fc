package app.model

/**
 * Stand-in for the UI library's side-menu listener (the library is not served): what the side
 * menus report when the user taps their rows.
 */
interface MenuActionListener {
    fun onMenuItemClick(menuItem: MenuItem)

    /** The settings row. */
    fun openMainScreen()

    /** The sign-in row. */
    fun openAuthActivity()

    /** The account row. */
    fun openSecondaryScreen()

    /** An item with children: its sub menu. */
    fun showSubMenu(menuItem: MenuItem, value: ComposeMenuValue, isApplyAllColor: Boolean)

    fun hideSubMenu()

    fun sendEmail()

    fun dialPhone()

    fun shareApp()

    /** The home row: back to the screen under the menu. */
    fun attachToHome()

    fun onMenuClosed() {}
}
