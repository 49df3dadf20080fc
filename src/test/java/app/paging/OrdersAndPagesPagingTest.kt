/*
 * Tests the orders and pages paging sources against a local store server. Setup builds a
 * Retrofit-backed API and reads the endpoint URLs from the server's default data. token logs a
 * user in to obtain the authorization string. The orders tests load a first page for a user with
 * one order and for a user with none. They then stop the server to see how failures on the first
 * page and on later pages differ. The pages test checks the mapping to tree nodes and the empty
 * callback.
 */
package app.paging

import androidx.paging.PagingSource

import app.data.LoginRepository
import app.data.MyOrdersRepository
import app.data.PageListRepository
import app.data.UserLoginCall
import app.exceptions.SessionException
import app.h.k.l.z.android.network.models.pagesData.PagesData
import app.listeners.EmptyStateListener
import app.listeners.PagesListener

import di.ServiceLocator

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class OrdersAndPagesPagingTest {
    private val server = StoreServer.start()
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )
    /**
     * Fetched once per test instance at construction, so the server must already be running; every
     * endpoint used below is an absolute URL from this reply.
     */
    private val endpoints = runBlocking { api.getDefaultData(server.baseUrl() + "/api/wc/default", emptyMap()) }.api_version_info!!
    /**
     * Stays null until a source calls setEmptyState, so an assertion can tell "not called" apart
     * from false.
     */
    private var empty: Boolean? = null
    private val emptyState = object : EmptyStateListener {
        override fun setEmptyState(isEmpty: Boolean) { empty = isEmpty }
    }

    @After
    fun stop() = server.stop()

    /** "token_type access_token" of the user, as the orders screen sends it. */
    private fun token(email: String, password: String) = runBlocking {
        UserLoginCall(LoginRepository(api), endpoints.api_ams_wc_login?.apiUrl!!, hashMapOf("username" to email, "password" to password)).call()
    }.let { "${it.token_type} ${it.access_token}" }

    private fun orders(token: String, params: PagingSource.LoadParams<Int>) = runBlocking {
        // Builds a new source on every call, all sharing the one emptyState listener, so empty
        // reflects the most recent load.
        MyOrdersPagingSource(MyOrdersRepository(api), endpoints.api_ams_wc_get_orders?.apiUrl!!, hashMapOf(), token, emptyState).load(params)
    }

    @Test
    fun signedInUsersOrdersFitOneLastPage() {
        // Refresh with key 1, load size 20 and no placeholders loads the first page.
        val page = orders(token("jane@example.com", "Secret-123"), PagingSource.LoadParams.Refresh(1, 20, false)) as PagingSource.LoadResult.Page

        assertEquals(1, page.data.size)
        // The single order fits in one page, so there is no next key.
        assertNull(page.nextKey)
        assertEquals(false, empty)
    }

    @Test
    fun userWithoutOrdersGetsAnEmptyPageAndTheEmptyState() {
        // A user without orders gets an empty page, and the listener is told the list is empty.
        val page = orders(token("tom@example.com", "Tom-pass-42"), PagingSource.LoadParams.Refresh(1, 20, false)) as PagingSource.LoadResult.Page

        assertTrue(page.data.isEmpty())
        assertNull(page.nextKey)
        assertEquals(true, empty)
    }

    @Test
    fun offlineFirstPageIsASessionErrorAndALaterPageAGenericOne() {
        // The token is fetched while the server is still up; only the loads that follow run
        // offline.
        val token = token("jane@example.com", "Secret-123")
        server.stop()

        val first = orders(token, PagingSource.LoadParams.Refresh(1, 20, false)) as PagingSource.LoadResult.Error
        // Append with key 2 stands for a later page. Its error is generic with a fixed message,
        // and afterwards the empty state is true.
        val later = orders(token, PagingSource.LoadParams.Append(2, 20, false)) as PagingSource.LoadResult.Error

        assertTrue(first.throwable is SessionException)
        assertFalse(later.throwable is SessionException)
        assertEquals("Please try again later", later.throwable.message)
        assertEquals(true, empty)
    }

    @Test
    fun pagesBecomeTreeNodesAndOfflineFirstPageReportsEmpty() {
        val loaded = ArrayList<PagesData>()
        var emptied = false
        // Records the callbacks: each successful load reports its PagesData, and onEmpty marks a
        // failed first page.
        val listener = object : PagesListener {
            override fun onPagesLoaded(pages: PagesData) { loaded.add(pages) }
            override fun onEmpty() { emptied = true }
        }
        fun load() = runBlocking {
            PagesPagingSource(PageListRepository(api), endpoints.api_ams_wc_get_pages?.apiUrl!!, hashMapOf(), listener)
                .load(PagingSource.LoadParams.Refresh(1, 20, false))
        }

        val page = load() as PagingSource.LoadResult.Page
        // Page 201 maps to a node titled "About us" with parent id "0".
        assertEquals(listOf("About us"), page.data.filter { it.id == "201" }.map { it.title })
        assertEquals("0", page.data.first { it.id == "201" }.parentId)
        assertNull(page.nextKey)
        // One load produces exactly one onPagesLoaded call.
        assertEquals(1, loaded.size)

        server.stop()
        // Offline, the load becomes an Error and onEmpty fires.
        assertTrue(load() is PagingSource.LoadResult.Error)
        assertTrue(emptied)
    }
}
