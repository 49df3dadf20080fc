/*
 * Fetches dashboard data into dashboardData; call it on the main thread.
 */
package viewmodel

import app.viewmodel.BasePresenter

suspend fun DashboardViewModel.getDashboardData(wooEndPoint: String) {
    dashboardData.value = BasePresenter.safeApiCall { repository.getDashboardData(wooEndPoint) }
}
