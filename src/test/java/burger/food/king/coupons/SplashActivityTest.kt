/*
 * Covers the splash screen, from loading settings to the tap that leads to MainActivity. The start
 * helper serves the database with the given popup_ad.ad_show value and any further edit, builds
 * SplashActivity and drains the main looper, so each test begins with settings loaded. Effects are
 * read from the next started activity, the latest dialog or toast, and SharedPrefs.
 */
package burger.food.king.coupons

import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import burger.food.king.coupons.activity.MainActivity
import burger.food.king.coupons.activity.SplashActivity
import burger.food.king.coupons.fragment.MoreAppsFragment
import burger.food.king.coupons.fragment.TopOffersFragment
import burger.food.king.coupons.util.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * The edit runs after ad_show has been set, so it can change any other setting.
     */
    private fun start(popup: String, edit: (com.google.gson.JsonObject) -> Unit = {}): SplashActivity {
        TestData.serve { TestData.setting(it, "popup_ad", "ad_show", popup); edit(it) }
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestData.idle()
        return activity
    }

    @Test
    fun settingsShowThePromptAndATapOpensTheMainScreen() {
        val activity = start("false")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pressToStart).visibility)

        activity.findViewById<View>(R.id.mainLayout).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The default passed here is true, so the assertion passes only if the extra was
        // explicitly set to false.
        assertFalse(next.getBooleanExtra("My_Data", true))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thePopupsGateOpensMoreAppsAndItsCancelTopOffers() {
        // Each triple runs the whole flow from a fresh splash: the popup's gate button must lead
        // to the more-apps tab, and its cancel button to top offers.
        for ((button, tab, fragment) in listOf(
                Triple(R.id.gateNowBtn, R.id.moreAppsBtn, MoreAppsFragment::class.java),
                Triple(R.id.cancelBtn, R.id.topOffersBtn, TopOffersFragment::class.java))) {
            // An upper-case TRUE is still expected to show the popup.
            val splash = start("TRUE")
            splash.findViewById<View>(R.id.mainLayout).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Hello", dialog.findViewById<TextView>(R.id.popupAdTitle)!!.text)
            assertEquals("Try our other app", dialog.findViewById<TextView>(R.id.popupAdMsg)!!.text)

            dialog.findViewById<View>(button)!!.performClick()

            // MainActivity is built from the intent the popup button started; it must check the
            // matching tab and show the matching fragment.
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            TestData.idle()
            assertTrue(main.findViewById<RadioButton>(tab).isChecked)
            assertTrue(fragment.isInstance(TestData.shown(main)))
        }
    }

    @Test
    fun aClickCountThatIsNoNumberStillLetsTheUserIn() {
        // A click_count that cannot be read as a number must not hide the prompt or block the tap.
        val activity = start("false") { TestData.setting(it, "admob", "click_count", "5x") }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pressToStart).visibility)
        activity.findViewById<View>(R.id.mainLayout).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun emptySettingsKeepThePromptHidden() {
        // With the settings node removed, the load is expected to show a No data found toast and
        // keep the prompt invisible.
        TestData.serve { it.remove("settings") }
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestData.idle()
        assertEquals("No data found", ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.pressToStart).visibility)
    }

    @Test
    fun launchesResetTheUnopenedCountAndMarkTheFirstLaunch() {
        val context = RuntimeEnvironment.getApplication()
        // A saved count of 5 must be reset to 0 by the launch, and the launch must broadcast badge
        // 0.
        SharedPrefs.saveUnOpenNotificationCount(context, 5)
        val badges = TestData.launcherBadges()
        start("false")
        assertEquals(0, SharedPrefs.getNotificationCount(context))
        assertEquals(listOf(0), badges())
        // After the first launch, isFirstTimeLaunch is expected to return true and an install date
        // key must exist.
        assertTrue(SharedPrefs.isFirstTimeLaunch(context))
        val prefs = context.getSharedPreferences(SharedPrefs.PREFS_NAME, 0)
        assertTrue(prefs.contains(SharedPrefs.INSTALL_DATE))
        // An install date eleven days back is saved, and a second launch must keep it rather than
        // replace it with the current time.
        val installed = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(11)
        SharedPrefs.saveInstallDate(context, installed)
        start("false")
        assertEquals(installed, SharedPrefs.getInstallDate(context))
    }
}
