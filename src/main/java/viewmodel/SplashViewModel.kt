/*
 * Holds the splash screen's startup results as LiveData; settings and init data are filled by the
 * getSettings and getInitData extensions.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.api.Result
import app.data.SplashRepository
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.initData.InitData
import app.h.k.l.z.android.network.models.settings.SettingsData

/**
 * Extends AndroidViewModel, so app is also available as the view model's application.
 */
class SplashViewModel(val repository: SplashRepository,val app: Application) : AndroidViewModel(app) {

    val defaultDataLiveData = MutableLiveData<Result<DefaultData>>()
    val defaultDataRefreshLiveData = MutableLiveData<Result<DefaultData>>()
    val settingsLiveData = MutableLiveData<Result<SettingsData>>()
    val initDataLiveData = MutableLiveData<Result<InitData>>()
}
