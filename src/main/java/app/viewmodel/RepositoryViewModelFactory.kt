/*
 * Builds each screen's ViewModel from one shared data-source object for use with
 * ViewModelProvider. create walks a fixed-order chain of isAssignableFrom checks and takes the
 * first match. It casts the held repository to the concrete type that branch passes to the
 * constructor, then returns the instance as the requested type. Callers must pair each ViewModel
 * class with a repository of the matching type: a mismatch surfaces as a ClassCastException when
 * the ViewModel is created, and an unlisted class surfaces as an IllegalArgumentException.
 */
package app.viewmodel

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.data.ApplyCouponRepository
import app.data.AddressRepository
import app.data.AdditionalFieldRepository
import app.data.BillingDetailsPresenter
import app.data.CartRepository
import app.data.CategoryRepository
import app.data.CustomPageRepository
import app.data.CustomSearchRepository
import app.data.DetailsRepository
import app.data.FieldEditorRepository
import app.data.ForgotPasswordRepository
import app.data.HomeRepository
import app.data.LoginRepository
import app.data.MenuRepository
import app.data.MyAppsRepository
import app.data.MyOrdersRepository
import app.data.PageListRepository
import app.data.PaymentsRepository
import app.data.PostListRepository
import app.data.ProductCategoryRepository
import app.data.ProductDetailsRepository
import app.data.FilterPresenter
import app.data.ProfileRepository
import app.data.ReviewsRepository
import app.data.RewardsRepository
import app.data.SettingsRepository
import app.data.ShippingRepository
import app.data.SplashRepository
import app.data.WebviewRepository
import app.data.WishListRepository

import viewmodel.ApplyCouponViewModel
import viewmodel.AddressViewModel
import viewmodel.BillingViewModel
import viewmodel.CartViewModel
import viewmodel.SearchViewModel
import viewmodel.CategoryViewModel
import viewmodel.CheckoutFieldsViewModel
import viewmodel.CustomPageViewModel
import viewmodel.MyOrdersViewModel
import viewmodel.DashboardViewModel
import viewmodel.DetailsViewModel
import viewmodel.ForgotPasswordViewModel
import viewmodel.LoginViewModel
import viewmodel.MenuViewModel
import viewmodel.MyAppsViewModel
import viewmodel.PagesViewModel
import viewmodel.PaymentsViewModel
import viewmodel.PostListViewModel
import viewmodel.ProductCategoryViewModel
import viewmodel.ProductDetailsViewModel
import viewmodel.ProductListViewModel
import viewmodel.ProfileViewModel
import viewmodel.RegisterViewModel
import viewmodel.ReviewsViewModel
import viewmodel.RewardsViewModel
import viewmodel.SettingsViewModel
import viewmodel.ShippingDetailsViewModel
import viewmodel.SplashViewModel
import viewmodel.WebViewModel
import viewmodel.WishListViewModel

/**
 * repository is held only as BasePresenter and is narrowed separately in each branch; application
 * is nullable because only the SplashViewModel branch reads it.
 */
class RepositoryViewModelFactory(private val repository: BasePresenter
                                 , private val application: Application?) : ViewModelProvider.NewInstanceFactory() {

    /**
     * modelClass.isAssignableFrom(X) is true when modelClass is X or a supertype of X, so branch
     * order decides which constructor runs for a broad request. Asking for ViewModel itself, for
     * example, matches the first branch and yields a SplashViewModel. A subclass of a listed
     * ViewModel matches no branch and reaches the throw.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Declared without a value because every branch assigns it exactly once and the final
        // branch throws, so it is definitely assigned by the return.
        val viewModel: ViewModel
        when {
            modelClass.isAssignableFrom(SplashViewModel::class.java) -> {
                // The !! throws a NullPointerException if the factory was built with a null
                // Application, so Splash requests need a real one; no other branch touches
                // application.
                viewModel = SplashViewModel(repository as SplashRepository, application!!)
            }
            modelClass.isAssignableFrom(MyAppsViewModel::class.java) -> {
                // From here on, each branch takes only the repository, so a factory built with a
                // null Application still works for these classes.
                viewModel = MyAppsViewModel(repository as MyAppsRepository)
            }
            modelClass.isAssignableFrom(MenuViewModel::class.java) -> {
                viewModel = MenuViewModel(repository as MenuRepository)
            }
            modelClass.isAssignableFrom(PagesViewModel::class.java) -> {
                viewModel = PagesViewModel(repository as PageListRepository)
            }
            modelClass.isAssignableFrom(PostListViewModel::class.java) -> {
                viewModel = PostListViewModel(repository as PostListRepository)
            }
            modelClass.isAssignableFrom(LoginViewModel::class.java) -> {
                viewModel = LoginViewModel(repository as LoginRepository)
            }
            modelClass.isAssignableFrom(ForgotPasswordViewModel::class.java) -> {
                viewModel = ForgotPasswordViewModel(repository as ForgotPasswordRepository)
            }
            modelClass.isAssignableFrom(ProfileViewModel::class.java) -> {
                viewModel = ProfileViewModel(repository as ProfileRepository)
            }
            modelClass.isAssignableFrom(SettingsViewModel::class.java) -> {
                viewModel = SettingsViewModel(repository as SettingsRepository)
            }
            modelClass.isAssignableFrom(DetailsViewModel::class.java) -> {
                viewModel = DetailsViewModel(repository as DetailsRepository)
            }
            modelClass.isAssignableFrom(WebViewModel::class.java) -> {
                viewModel = WebViewModel(repository as WebviewRepository)
            }
            modelClass.isAssignableFrom(CustomPageViewModel::class.java) -> {
                viewModel = CustomPageViewModel(repository as CustomPageRepository)
            }
            modelClass.isAssignableFrom(SearchViewModel::class.java) -> {
                viewModel = SearchViewModel(repository as CustomSearchRepository)
            }
            modelClass.isAssignableFrom(DashboardViewModel::class.java) -> {
                // The dashboard screen is fed by a HomeRepository; the cast type follows the
                // constructor argument, not the ViewModel's name.
                viewModel = DashboardViewModel(repository as HomeRepository)
            }
            modelClass.isAssignableFrom(CategoryViewModel::class.java) -> {
                viewModel = CategoryViewModel(repository as CategoryRepository)
            }
            modelClass.isAssignableFrom(ProductDetailsViewModel::class.java) -> {
                viewModel = ProductDetailsViewModel(repository as ProductDetailsRepository)
            }
            modelClass.isAssignableFrom(ProductListViewModel::class.java) -> {
                // ProductListViewModel is fed by a FilterPresenter rather than a type named after
                // product lists, so a factory meant for it must be built with that object.
                viewModel = ProductListViewModel(repository as FilterPresenter)
            }
            modelClass.isAssignableFrom(ProductCategoryViewModel::class.java) -> {
                viewModel = ProductCategoryViewModel(repository as ProductCategoryRepository)
            }
            modelClass.isAssignableFrom(ReviewsViewModel::class.java) -> {
                viewModel = ReviewsViewModel(repository as ReviewsRepository)
            }
            modelClass.isAssignableFrom(BillingViewModel::class.java) -> {
                // BillingViewModel likewise takes a BillingDetailsPresenter, not a
                // repository-named type.
                viewModel = BillingViewModel(repository as BillingDetailsPresenter)
            }
            modelClass.isAssignableFrom(ShippingDetailsViewModel::class.java) -> {
                viewModel = ShippingDetailsViewModel(repository as ShippingRepository)
            }
            modelClass.isAssignableFrom(CartViewModel::class.java) -> {
                viewModel = CartViewModel(repository as CartRepository)
            }
            modelClass.isAssignableFrom(ApplyCouponViewModel::class.java) -> {
                viewModel = ApplyCouponViewModel(repository as ApplyCouponRepository)
            }
            modelClass.isAssignableFrom(RewardsViewModel::class.java) -> {
                viewModel = RewardsViewModel(repository as RewardsRepository)
            }
            modelClass.isAssignableFrom(CheckoutFieldsViewModel::class.java) -> {
                // CheckoutFieldsViewModel is fed by a FieldEditorRepository.
                viewModel = CheckoutFieldsViewModel(repository as FieldEditorRepository)
            }
            modelClass.isAssignableFrom(AddressViewModel::class.java) -> {
                viewModel = AddressViewModel(repository as AddressRepository)
            }
            modelClass.isAssignableFrom(RegisterViewModel::class.java) -> {
                // RegisterViewModel is fed by an AdditionalFieldRepository, not a LoginRepository,
                // so login and registration screens need different factories.
                viewModel = RegisterViewModel(repository as AdditionalFieldRepository)
            }
            modelClass.isAssignableFrom(PaymentsViewModel::class.java) -> {
                viewModel = PaymentsViewModel(repository as PaymentsRepository)
            }
            modelClass.isAssignableFrom(MyOrdersViewModel::class.java) -> {
                viewModel = MyOrdersViewModel(repository as MyOrdersRepository)
            }
            modelClass.isAssignableFrom(WishListViewModel::class.java) -> {
                viewModel = WishListViewModel(repository as WishListRepository)
            }
            else -> throw IllegalArgumentException("------ViewModel Class not found!")
        }
        // An unchecked cast, but the instance was built from a class that modelClass accepted
        // through isAssignableFrom, so it is an instance of the requested type at runtime.
        return viewModel as T
    }

}
