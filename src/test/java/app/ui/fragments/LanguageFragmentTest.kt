package app.ui.fragments

import android.content.Context

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.ui.activities.AnimationActivity
import app.h.k.l.z.android.ui.activities.HomeActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class LanguageFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs get() = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)

    @Before
    fun saveDefaultData() {
        ListScreens.saveStoreData(server, context)
    }

    private lateinit var scenario: ActivityScenario<HomeActivity>

    @After
    fun stop() {
        scenario.close()
        server.stop()
    }

    @Test
    fun theLanguageIsSavedAfterTheSheetsConfirm() {
        scenario = ActivityScenario.launch(HomeActivity::class.java)
        scenario.onActivity { it.addFragment(LanguageFragment(), true) }
        compose.waitForIdle()

        compose.onNodeWithText("Português (Brasil)").performClick()
        compose.waitForIdle()
        assertNull(prefs.getString("selected_language_code", null))

        compose.onNodeWithText("Continue").performClick()
        compose.waitForIdle()

        assertEquals("pt", prefs.getString("selected_language_code", null))
        assertEquals("Português (Brasil)", prefs.getString("selected_language_name", null))
        scenario.onActivity {
            assertEquals(AnimationActivity::class.java.name, shadowOf(it).nextStartedActivity.component?.className)
        }
    }
}
