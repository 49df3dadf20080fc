/*
 * Shared helpers for the fragment tests. They fetch and save the store's data, log a user in, walk
 * view trees and drive Robolectric's paused main looper. saveStoreData must run before a screen
 * opens, because it fills both ApiData and AppConfig. editDefaultData rewrites both from the same
 * edited JSON, so the two copies stay equal.
 */
package app.ui.fragments

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.api.ApiService
import app.data.DefaultDataCall
import app.data.LoginRepository
import app.data.SplashRepository
import app.data.UserLoginCall
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData

import com.google.gson.Gson
import com.google.gson.JsonObject

import config.AppConfig

import di.ServiceLocator

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

/**
 * What the list screens' tests share: the store's data saved as the start leaves it, a login, the
 * texts on screen and waiting for the screen to change.
 */
object ListScreens {

    /**
     * Builds a new Retrofit on every call. The "/" is appended because Retrofit requires a base
     * URL ending in a slash.
     */
    fun api(server: StoreServer): ApiService = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )

    /** The default data and settings in ApiData and AppConfig, as the start leaves them. */
    fun saveStoreData(server: StoreServer, context: Context): DefaultData {
        AppConfig.baseUrl = server.baseUrl()
        val api = api(server)
        // Goes through DefaultDataCall and SplashRepository instead of calling the API directly,
        // and blocks until the call returns.
        val data = runBlocking { DefaultDataCall(SplashRepository(api), server.baseUrl() + "/api/wc/default").call() }
        ApiData.saveDefaultData(context, Gson().toJson(data))
        AppConfig.defaultData = data
        // The settings URL is read from the data just fetched. The !! fails the call if the data
        // has no such URL.
        val settings = runBlocking { api.getSettings(data.api_version_info?.api_ams_wc_get_all_settings?.apiUrl!!, emptyMap()) }
        ApiData.saveSettingsData(context, Gson().toJson(settings))
        return data
    }

    /** Rewrites the saved default data (ApiData and AppConfig), as a store sending other settings would. */
    fun editDefaultData(context: Context, edit: (JsonObject) -> Unit) {
        // Gson leaves out null fields by default, so keys that are null in the saved object are
        // missing from this tree and cannot be reached through at.
        val json = Gson().toJsonTree(ApiData.getDefaultData(context)).asJsonObject
        edit(json)
        ApiData.saveDefaultData(context, json.toString())
        // AppConfig is rebuilt from the same edited tree, so it matches what was just saved.
        AppConfig.defaultData = Gson().fromJson(json, DefaultData::class.java)
    }

    /** The object at a path of keys, such as at(json, "theme", "base_style"). */
    fun at(json: JsonObject, vararg keys: String): JsonObject = keys.fold(json) { o, k -> o.getAsJsonObject(k) }

    /** Logs the user in on the store and saves the login as the login screen does. */
    fun logIn(server: StoreServer, context: Context, email: String, password: String) {
        val login = runBlocking {
            UserLoginCall(LoginRepository(api(server)), server.baseUrl() + "/api/wc/user/login",
                hashMapOf("username" to email, "password" to password)).call()
        }
        // Whatever the login call returned is saved as JSON, so ApiData's login data holds the
        // server's answer.
        ApiData.saveLoginData(context, Gson().toJson(login))
    }

    /**
     * Depth-first and pre-order: each view comes before its children.
     */
    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** The texts of the shown text views under view, in screen order. */
    fun texts(view: View): List<String> =
        views(view).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /**
     * Runs every task that is due on the paused main looper.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 20 ms for up to 10 s and idles the looper on each round. done is checked once
     * more at the end, and the test fails if it is still false.
     */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }
}
