/*
 * Typed holder for the menu screen's views: the caller passes every child in already found, and
 * getRoot hands back the private ConstraintLayout root, which ViewBinding needs to set the
 * screen's content.
 */
package databinding

import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.sidemenu.AMSNewSliderMenu
import com.appmysite.baselibrary.sidemenu.AMSSideMenuView
import com.appmysite.baselibrary.sidemenu.AMSSubSideMenuView

/**
 * Binding of fragment_menu: the new slider menu, the legacy side menu, the sub menu over them and
 * the progress bar.
 */
class MenuBinding(
    private val rootView: ConstraintLayout,
    val amsNewSideMenu: AMSNewSliderMenu,
    val amsSideMenu: AMSSideMenuView,
    val amsSideSubMenu: AMSSubSideMenuView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
