/*
 * Checks that ReviewsPagingSource, fed by a ReviewsRepository over the api, turns the server's
 * reviews for product 101 into paging pages. It covers three cases: a refresh of key 1 with load
 * size 20, an append past the end, and a load after the server has stopped. Each test instance
 * starts its own server and reads the reviews endpoint from that server's default data. The server
 * is stopped after every test.
 */
package app.paging

import androidx.paging.PagingSource

import app.data.ReviewsRepository
import app.exceptions.SessionException

import di.ServiceLocator

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class ReviewsPagingSourceTest {
    private val server = StoreServer.start()
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )
    /**
     * The reviews URL is read once per test instance, at construction, so the server must answer
     * before any test runs; the !! fails construction if the entry is absent.
     */
    private val reviewsUrl = runBlocking { api.getDefaultData(server.baseUrl() + "/api/wc/default", emptyMap()) }
        .api_version_info?.api_ams_wc_get_product_reviews?.apiUrl!!

    @After
    fun stop() = server.stop()

    private fun load(params: PagingSource.LoadParams<Int>) =
        runBlocking { ReviewsPagingSource(ReviewsRepository(api), reviewsUrl, hashMapOf("product_id" to 101)).load(params) }

    @Test
    fun productReviewsComeNewestFirstOnOneLastPage() {
        val page = load(PagingSource.LoadParams.Refresh(1, 20, false)) as PagingSource.LoadResult.Page

        assertEquals(listOf("Kim", "Sam", "Alex"), page.data.map { it.reviewer })
        assertNull(page.prevKey)
        assertNull(page.nextKey)
        // The load size 20 from the Refresh params must reach the server as per_page in the last
        // request it saw.
        assertTrue(server.requests().last().contains("per_page=20"))
    }

    @Test
    fun pagePastTheEndIsEmptyAndEndsTheList() {
        val page = load(PagingSource.LoadParams.Append(2, 20, false)) as PagingSource.LoadResult.Page

        assertTrue(page.data.isEmpty())
        // For append key 2 the previous key is 1, and with no data there is no next key.
        assertEquals(1, page.prevKey)
        assertNull(page.nextKey)
    }

    @Test
    fun offlineLoadIsASessionError() {
        // Stopping the server first makes the request fail, and the source returns an Error
        // holding a SessionException instead of throwing.
        server.stop()

        val error = load(PagingSource.LoadParams.Refresh(1, 20, false)) as PagingSource.LoadResult.Error

        assertTrue(error.throwable is SessionException)
    }
}
