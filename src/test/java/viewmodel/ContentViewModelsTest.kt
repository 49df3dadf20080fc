/*
 * Checks that each content view model publishes what the store serves. Every load runs to
 * completion inside runBlocking, and then the test reads the holder's current value and casts it
 * to success or failure. Some calls go through wrappers such as ReviewRatingCoroutine or
 * CustomApiDataFetchBlock instead of the view model's own methods. The post list is read through
 * store.shown from its paged flow, and the server is stopped after every test.
 */
package viewmodel

import app.api.Result
import app.data.CartRepository
import app.data.CategoryRepository
import app.data.DetailsRepository
import app.data.HomeRepository
import app.data.PostListRepository
import app.data.ProductCategoryRepository
import app.data.ReviewsRepository
import app.data.WebviewRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The reviews, category, home, web-view, post-detail and cart view models against the store.
 */
@RunWith(RobolectricTestRunner::class)
class ContentViewModelsTest {
    private val store = Store()

    @After
    fun stop() = store.server.stop()

    @Test
    fun reviewsGiveTheStarCountsAndARatingIsRequiredToPost() {
        val viewModel = store.viewModel<ReviewsViewModel>(ReviewsRepository(store.api))
        // The review starts without a rating so that the first submit is refused. The same map
        // gets a rating later.
        val review = hashMapOf<String, Any>("product_id" to 102, "review" to "Warm.", "reviewer" to "Tom", "reviewer_email" to "tom@example.com")
        runBlocking {
            // The star counts are for product 101, while the review is posted for product 102.
            ReviewRatingCoroutine(viewModel, store.endpoints.api_ams_wc_get_product_reviews_star_ratings?.apiUrl!!, hashMapOf("product_id" to 101)).run()
            SubmitReviewCoroutine(viewModel, store.endpoints.api_ams_wc_post_product_reviews?.apiUrl!!, review).run()
        }
        val stars = (viewModel.ratingData.value as Result.Success).value
        // Three ratings in all, one each at five, four and three stars.
        assertEquals(listOf(3, 1, 1, 1), listOf(stars.total_star_ratings, stars.five_star_ratings, stars.four_star_ratings, stars.three_star_ratings))
        // Without "rating" the store answers 400, and submitResult holds that failure.
        assertEquals(400, (viewModel.submitResult.value as Result.Failure).errorCode)

        // Adding the rating to the same map keeps every other field, so the rating is the only
        // difference between the two submits.
        review["rating"] = 4
        runBlocking { SubmitReviewCoroutine(viewModel, store.endpoints.api_ams_wc_post_product_reviews?.apiUrl!!, review).run() }
        // The accepted review echoes the product id it was posted for.
        assertEquals(102, (viewModel.submitResult.value as Result.Success).value.product_id)
    }

    @Test
    fun categoriesLoadAsTreesAndBlogTerms() {
        val products = store.viewModel<ProductCategoryViewModel>(ProductCategoryRepository(store.api))
        val blog = store.viewModel<CategoryViewModel>(CategoryRepository(store.api))
        runBlocking {
            products.loadCategories(store.endpoints.api_ams_wc_get_all_categories?.apiUrl!!)
            blog.loadBlogCategories(store.endpoints.api_ams_wc_get_all_blog_categories?.apiUrl!!)
            // The category id is appended after "/categories/" on the custom-posts URL, and
            // customPages receives the entries that come back.
            CategoryCustomCategoriesCoroutine(blog, store.endpoints.api_ams_wc_get_custom_posts?.apiUrl + "/categories/42").run()
        }
        val clothing = (products.categories.value as Result.Success).value.first()
        // Categories arrive as a tree: the first top-level entry carries its subcategories in
        // children.
        assertEquals("Clothing" to listOf("T-shirts"), clothing.name to clothing.children!!.map { it.name })
        assertTrue((blog.blogCategories.value as Result.Success).value.any { it.name == "News" && it.term_id == 41 })
        assertEquals(listOf("Care tips"), (blog.customPages.value as Result.Success).value.map { it.name })
    }

    @Test
    fun homeWebViewAndPostDetailLoadTheirData() {
        val home = store.viewModel<DashboardViewModel>(HomeRepository(store.api))
        val web = store.viewModel<WebViewModel>(WebviewRepository(store.api))
        val details = store.viewModel<DetailsViewModel>(DetailsRepository(store.api))
        // Post 401 is fetched twice, once as web-view content and once as details, and both
        // holders must agree on its link.
        val post = store.endpoints.api_ams_wc_get_custom_posts?.apiUrl + "/posts/401"
        runBlocking {
            home.getDashboardData(store.endpoints.api_ams_wc_get_async_dashboard?.apiUrl!!)
            CustomApiDataFetchBlock(web, post)()
            CustomApiDetailsCoroutine(details, post).run()
        }
        val sections = (home.dashboardData.value as Result.Success).value
        // Every product in the featured_products section must have its featured flag set. The !!
        // throws if that section has no product list.
        assertTrue(sections.first { it.item_type == "featured_products" }.value!!.all { it.featured })
        val link = (web.webviewResult.value as Result.Success).value.link
        assertTrue(link.isNotEmpty())
        assertEquals(link, (details.customApiDetails.value as Result.Success).value.link)
    }

    @Test
    fun thePostListPagesThePostsOfItsQuery() {
        val viewModel = store.viewModel<PostListViewModel>(PostListRepository(store.api))
        viewModel.query = store.endpoints.api_ams_wc_get_custom_posts?.apiUrl + "/posts"
        // The query is the posts URL and params narrows it to category 42, so only post 403 is
        // expected.
        viewModel.params = hashMapOf("categories" to 42)

        // store.shown reads the posts that the view model's posts flow gives out.
        val posts = store.shown(viewModel, viewModel.posts)
        assertEquals(listOf("403"), posts.map { it.id })
        assertTrue(posts[0].isPost && posts[0].link.isNotEmpty())
    }

    @Test
    fun theCartLoadsCountriesAndRewards() {
        val viewModel = store.viewModel<CartViewModel>(CartRepository(store.api))
        runBlocking {
            viewModel.loadCartCountry(store.endpoints.api_ams_wc_get_countries?.apiUrl!!)
            viewModel.loadCartRewards(store.endpoints.api_ams_wc_get_pr_settings?.apiUrl!!)
        }
        assertTrue((viewModel.countryData.value as Result.Success).value.any { it.code == "US" && it.states.isNotEmpty() })
        // The earn ratio here is "1:1", unlike the "100:1" redeem ratio that the rewards tests
        // read from the same settings URL.
        assertEquals("1:1", (viewModel.rewardsData.value as Result.Success).value.wc_points_rewards_earn_points_ratio)
    }
}
