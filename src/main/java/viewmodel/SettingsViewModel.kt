package viewmodel

import androidx.lifecycle.ViewModel
import app.data.SettingsRepository

/** The settings screen's view model; the screen reads everything it shows from ApiData. */
class SettingsViewModel(val repository: SettingsRepository) : ViewModel()
