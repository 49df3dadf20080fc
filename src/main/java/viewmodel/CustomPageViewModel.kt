package viewmodel

import androidx.lifecycle.ViewModel
import app.data.CustomPageRepository

/**
 * The custom page screen's view model; the factory builds it from its repository.
 */
class CustomPageViewModel(val repository: CustomPageRepository) : ViewModel()
