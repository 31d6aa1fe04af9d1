/*
 * A Robolectric test that uses the activity only through its on-screen buttons, talking to a local
 * Python stub server started for each test instance. tap fills the input, clicks a button by its
 * label, can answer the consent dialog, and then waits so the request thread and its UI callback
 * can finish. shown reads a child of the activity's root layout. The test also restarts the
 * activity to check that the saved state is restored.
 */
package uk.co.cyvovel.anaisai

import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = ProcessBuilder("python3", "stubs/server.py").start()
    private var activity = start()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The parent of the first touchable view is the root layout; child 0 is the banner when one is
     * shown, and the transcript otherwise.
     */
    private fun shown(child: Int) =
        ((activity.window.decorView.touchables[0].parent as ViewGroup).getChildAt(child) as TextView).text

    @After
    fun stopServer() = server.destroy()

    // -1 agrees to the dialog, -2 declines.
    private fun tap(label: String, text: String = "", answer: Int? = null) {
        val views = activity.window.decorView.touchables.map { it as TextView }
        // The first touchable view is the EditText, since the banner and transcript are not
        // touchable.
        views[0].text = text
        views.first { it.text == label }.performClick()
        answer?.let { ShadowAlertDialog.getLatestAlertDialog().getButton(it).performClick() }
        // Two rounds of idling and sleeping give the background request time to finish and its
        // posted callback time to run.
        repeat(2) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(300)
        }
    }

    @Test
    fun everyJobRunsFromTheScreen() {
        tap("Send", "one two", -2)
        tap("Send", "one two", -1)
        tap("Give consent")
        tap("Consent notice", "", -2)
        tap("New chat")
        tap("Send", "three")
        tap("Report chat")
        assertEquals("Report submitted", shown(0))
        tap("Delete chat")
        // A new activity shows only what was restored from preferences: 28 credits, meaning two
        // turns were charged.
        activity = start()
        assertEquals("one two\nassistant read 2 words\n28 starter credits", shown(0))
        tap("Delete account")
        assertEquals("30 starter credits", shown(1))
        tap("Give consent")
        tap("Withdraw consent")
        assertEquals(0, activity.consentedProviders.size)
        tap("Sign out")
        // The handler is called directly with status 500 to check the failure banner.
        ChatReportResponseHandler(activity)(500, JSONObject())
        assertEquals("Cannot reach the server", shown(0))
    }
}
