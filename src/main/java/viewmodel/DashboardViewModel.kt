/*
 * Holds the dashboard result in dashboardData, which the getDashboardData extension fills from the
 * home repository.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.HomeRepository
import app.h.k.l.z.android.network.models.asyncDashboard.DashboardData

class DashboardViewModel(val repository: HomeRepository) : ViewModel() {

    val dashboardData = MutableLiveData<Result<DashboardData>>()
}
