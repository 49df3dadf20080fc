/*
 * Fetches the named menu through the menu view model's repository and stores the
 * safeApiCall-wrapped result in customMenu, which must happen on the main thread.
 */
package viewmodel

import app.data.GetPrimaryMenuCall
import app.viewmodel.BasePresenter

class GetPrimaryMenuBlock(private val viewModel: MenuViewModel,val endpoint:String,val menuName:String) {
    /**
     * endpoint and menuName pass through unchanged.
     */
    suspend operator fun invoke() {
        viewModel.customMenu.value = BasePresenter.safeApiCall { GetPrimaryMenuCall(viewModel.repository,endpoint,menuName).call() }
    }
}
