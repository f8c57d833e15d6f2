/*
 * Robolectric tests of MainActivity start-up: loading the served settings into Constants and
 * SharedPrefs, placing the banner ad, scheduling the reminder alarm, swapping fragments by tab,
 * and leaving each screen before any data has arrived. launch takes MainActivity through setup and
 * calls TestData.idle before returning it.
 */
package burger.food.king.coupons

import android.app.AlarmManager
import android.view.ViewGroup
import android.widget.RadioButton
import burger.food.king.coupons.activity.FilterActivity
import burger.food.king.coupons.activity.MainActivity
import burger.food.king.coupons.activity.SearchActivity
import burger.food.king.coupons.activity.SplashActivity
import burger.food.king.coupons.fragment.AllCouponsFragment
import burger.food.king.coupons.fragment.FavoritesFragment
import burger.food.king.coupons.fragment.MoreAppsFragment
import burger.food.king.coupons.fragment.PrivacyPolicyFragment
import burger.food.king.coupons.fragment.StoresFragment
import burger.food.king.coupons.fragment.TopOffersFragment
import burger.food.king.coupons.util.Constants
import burger.food.king.coupons.util.SharedPrefs
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestData.idle()
        return activity
    }

    /**
     * Turns the gap between the next scheduled alarm and the launch time into whole days; a
     * trigger 3 days and 50 ms after launch gives 3.0000006, which rounds to 3.
     */
    private fun alarmDaysAhead(activity: MainActivity, launched: Long): Long {
        val alarm = shadowOf(activity.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        return Math.round((alarm.triggerAtTime - launched) / TimeUnit.DAYS.toMillis(1).toDouble())
    }

    @Test
    fun loadsTheSettingsSchedulesTheReminderAndSwapsTabs() {
        TestData.serve()
        // A store filter saved before launch is expected to be gone after start-up, as the empty
        // list asserted below shows.
        SharedPrefs.saveFilteredStores(org.robolectric.RuntimeEnvironment.getApplication(), listOf("King"))
        val launched = System.currentTimeMillis()
        val activity = launch()

        assertEquals("info@example.com", Constants.MAIL_INFO.mailTo)
        assertEquals("We keep no data.", Constants.PRIVACY_POLICY)
        assertEquals("Fresh coupons", SharedPrefs.getGeneralSettings(activity)!!.notifyTitle)
        assertEquals(emptyList<String>(), SharedPrefs.getFilteredStores(activity))
        assertTrue(activity.findViewById<ViewGroup>(R.id.adViewLayout).getChildAt(0) is AdView)
        // The reminder alarm is set 3 days after launch.
        assertEquals(3, alarmDaysAhead(activity, launched))

        for ((tab, fragment) in listOf(R.id.allCouponsBtn to AllCouponsFragment::class.java,
                R.id.favoritesBtn to FavoritesFragment::class.java, R.id.storesBtn to StoresFragment::class.java,
                R.id.moreAppsBtn to MoreAppsFragment::class.java, R.id.privacyPolicyBtn to PrivacyPolicyFragment::class.java,
                R.id.topOffersBtn to TopOffersFragment::class.java)) {
            // Each tab click must swap in its own fragment; top offers comes last, after the
            // others have replaced it.
            activity.findViewById<RadioButton>(tab).performClick()
            TestData.idle()
            assertTrue(fragment.isInstance(TestData.shown(activity)))
        }
    }

    @Test
    fun aScreenLeftBeforeItsDataArrivesShowsNothingAfterwards() {
        // Removing settings, coupons and filter leaves each screen without its data.
        TestData.serve { it.remove("settings"); it.remove("coupons"); it.remove("filter") }
        for (screen in listOf(SplashActivity::class.java, MainActivity::class.java, SearchActivity::class.java, FilterActivity::class.java)) {
            // Each screen goes through its whole lifecycle up to destroy before idling, and no
            // toast may appear once the responses come in.
            Robolectric.buildActivity(screen).create().start().resume().pause().stop().destroy()
            TestData.idle()
        }
        assertEquals(0, ShadowToast.shownToastCount())
    }
}
