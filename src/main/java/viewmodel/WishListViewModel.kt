package viewmodel

import androidx.lifecycle.ViewModel
import app.data.WishListRepository

/**
 * The wish list's view model; the factory builds it from its repository.
 */
class WishListViewModel(val repository: WishListRepository) : ViewModel()
