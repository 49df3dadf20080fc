/*
 * Prints where the app's start flow comes to rest, and lends launch to other tests such as
 * StartFlowTest. start checks start.screen, sets store.loginFirst for the login case, runs the
 * server, and always stops it and clears the property afterwards. launch drives the main looper
 * until a new activity is started or a fragment other than the start screen settles. describe then
 * lists the activity that was reached, its fragments and the visible texts that texts collects.
 */
package start

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.h.k.l.z.android.R
import app.h.k.l.z.android.ui.activities.MainActivity
import app.ui.fragments.GettingStartedFragment
import config.AppConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import store.StoreServer

/**
 * The README's start command (not a test: the name keeps it out of normal test runs):
 *   mvn -B -q test -Dtest=StartCommand -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.screen=login]
 * Starts the store stand-in, points AppConfig.baseUrl at it, launches MainActivity under
 * Robolectric, lets the start flow run until it rests and prints the screen it reached: the
 * activity, its fragments and the text of every visible TextView. No screenshot: the native
 * graphics runtime does not load here.
 */
@RunWith(RobolectricTestRunner::class)
class StartCommand {

    @Test
    fun start() {
        // A missing property means home; any other value than home or login fails before the
        // server starts.
        val screen = System.getProperty("start.screen") ?: "home"
        require(screen == "home" || screen == "login") { "start.screen: home or login, not $screen" }
        // The login screen comes first when the stand-in's default data asks for it.
        if (screen == "login") System.setProperty("store.loginFirst", "true")
        val server = StoreServer.start()
        try {
            AppConfig.baseUrl = server.baseUrl()
            println(describe(launch()))
        } finally {
            server.stop()
            System.clearProperty("store.loginFirst")
        }
    }

    companion object {
        /**
         * Launches MainActivity and runs the main looper (the calls answer on OkHttp threads) until
         * the start rests: HomeActivity is started (and then launched here), or MainActivity shows a
         * step other than GettingStartedFragment that stays for half a second. At most 15 s.
         */
        fun launch(): Activity {
            // setup takes the activity through create, start and resume before the loop begins.
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
            val deadline = System.currentTimeMillis() + 15_000
            var step: Fragment? = null
            var since = System.currentTimeMillis()
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                // Robolectric removes the intent when it is read, so each started activity is seen
                // once.
                val next = shadowApp.nextStartedActivity
                if (next != null) {
                    // The started intent is not run here, so the activity is built from the
                    // intent's component; the !! assumes an explicit intent.
                    val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                    val reached = Robolectric.buildActivity(cls, next).setup().get()
                    shadowOf(Looper.getMainLooper()).idle()
                    return reached
                }
                val top = main.supportFragmentManager.findFragmentById(R.id.container)
                // An identity comparison: a new fragment instance restarts the half-second timer
                // even if its class is the same.
                if (top !== step) {
                    step = top
                    since = System.currentTimeMillis()
                } else if (top != null && top !is GettingStartedFragment && System.currentTimeMillis() - since > 500) {
                    return main
                }
                Thread.sleep(20)
            }
            // On timeout main is returned whatever it shows, so callers must check the activity's
            // type.
            return main
        }

        /** The activity, its fragments and the visible texts, one a line. */
        fun describe(activity: Activity): String {
            val out = StringBuilder("Activity: ${activity.javaClass.name}\n")
            // An activity that is not a FragmentActivity lists no fragments.
            val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
            out.append("Fragments: ${fragments.joinToString { it.javaClass.name }.ifEmpty { "(none)" }}\n")
            out.append("Texts:\n")
            texts(activity.window.decorView).ifEmpty { listOf("(none)") }.forEach { out.append("  ").append(it).append('\n') }
            return out.toString()
        }

        fun texts(view: View): List<String> = when {
            // isShown is false when the view or any ancestor is hidden, so a hidden group prunes
            // its whole subtree.
            !view.isShown -> emptyList()
            // Blank texts are dropped, so empty labels add no lines.
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
