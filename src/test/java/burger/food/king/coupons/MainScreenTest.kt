/*
 * Robolectric tests of the main screen around the lists: the more-apps list, the privacy text and
 * which tabs hide the filter button, the navigation drawer actions, and back going first to top
 * offers and then to a rating dialog. Each test serves the data and opens MainActivity on one tab
 * before acting.
 */
package burger.food.king.coupons

import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatRatingBar
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import burger.food.king.coupons.activity.MainActivity
import burger.food.king.coupons.activity.SearchActivity
import burger.food.king.coupons.fragment.AllCouponsFragment
import burger.food.king.coupons.fragment.FavoritesFragment
import burger.food.king.coupons.fragment.PrivacyPolicyFragment
import burger.food.king.coupons.fragment.TopOffersFragment
import burger.food.king.coupons.util.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun filterButton(activity: MainActivity) = activity.findViewById<View>(R.id.filterBtn).visibility

    @Test
    fun moreAppsOpenTheStorePageOnATapOrInstall() {
        TestData.serve()
        val activity = TestData.main(R.id.moreAppsBtn).get()
        val list = activity.findViewById<RecyclerView>(R.id.appListView)
        TestData.idle()
        // Two apps are served, so the list has two rows.
        assertEquals(2, list.childCount)

        val row = list.getChildAt(1)
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        // A down and an up 50 ms later at the second row's centre make a tap, which opens that
        // app's market page.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
        assertEquals("market://details?id=com.example.two", shadowOf(activity).nextStartedActivity.dataString)

        // checkActivities(true) makes starting an unresolved intent throw, so the market link
        // fails and the web page registered below opens instead.
        shadowOf(activity.application).checkActivities(true)
        val page = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/apps/details?id=com.example.one"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(page, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.example.browser"; name = "Browser" }
        })
        // Install on the first row falls back to the store web page, the only target registered.
        list.getChildAt(0).findViewById<View>(R.id.installBtn).performClick()
        assertEquals(page.dataString, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun privacyPolicyShowsTheTextAndHidesTheFilterButtonLikeMoreAppsAndStores() {
        TestData.serve()
        val activity = TestData.main(R.id.privacyPolicyBtn).get()
        // The privacy text comes from the served settings.
        assertEquals("We keep no data.", activity.findViewById<TextView>(R.id.tvPrivacyPolicyDesc).text.toString())
        assertEquals(View.GONE, filterButton(activity))
        for (tab in listOf(R.id.allCouponsBtn, R.id.moreAppsBtn, R.id.favoritesBtn, R.id.storesBtn, R.id.topOffersBtn)) {
            activity.findViewById<View>(tab).performClick()
            TestData.idle()
            // The filter button is hidden on more apps, stores and privacy policy, and shown on
            // the other three tabs.
            val hidden = tab == R.id.moreAppsBtn || tab == R.id.storesBtn
            assertEquals(if (hidden) View.GONE else View.VISIBLE, filterButton(activity))
        }
    }

    private fun drawer(activity: MainActivity, item: Int) {
        // Fires the drawer menu item with this id as if it were tapped, then idles.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        TestData.idle()
    }

    @Test
    fun drawerItemsDoTheirActions() {
        TestData.serve()
        val activity = TestData.main(R.id.topOffersBtn).get()

        drawer(activity, R.id.nav_feedback)
        val feedback = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Feedback mails the info address with the subject Feedback.
        assertEquals("info@example.com", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals("Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT))

        drawer(activity, R.id.nav_share)
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Share app text ends with the app's own store web link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=burger.food.king.coupons"))

        drawer(activity, R.id.nav_rate_us)
        val rate = ShadowDialog.getLatestDialog() as AlertDialog
        // Rate us opens a dialog showing the rate_us_text string.
        assertEquals(activity.getString(R.string.rate_us_text), rate.findViewById<TextView>(R.id.rateUsText)!!.text)
        rate.dismiss()

        fun checked(tab: Int) = activity.findViewById<RadioButton>(tab).isChecked
        // The coupons item checks the all-coupons tab, and back then returns to top offers.
        drawer(activity, R.id.nav_coupons)
        assertTrue(TestData.shown(activity) is AllCouponsFragment)
        assertTrue(checked(R.id.allCouponsBtn))
        activity.onBackPressed()
        TestData.idle()
        assertTrue(checked(R.id.topOffersBtn))
        assertTrue(TestData.shown(activity) is TopOffersFragment)
        drawer(activity, R.id.nav_favorites)
        assertTrue(TestData.shown(activity) is FavoritesFragment)
        drawer(activity, R.id.nav_privacy_policy)
        assertTrue(TestData.shown(activity) is PrivacyPolicyFragment)
        // The privacy item also checks its tab button.
        assertTrue(checked(R.id.privacyPolicyBtn))
        activity.findViewById<RadioButton>(R.id.favoritesBtn).performClick()
        TestData.idle()
        assertTrue(TestData.shown(activity) is FavoritesFragment)
        drawer(activity, R.id.nav_top_offers)
        assertTrue(TestData.shown(activity) is TopOffersFragment)
        assertTrue(checked(R.id.topOffersBtn))

        // Both search entries, drawer item and search field, are tried from more apps; each must
        // check all coupons and start SearchActivity.
        for (search in listOf({ drawer(activity, R.id.nav_search) }, { activity.findViewById<View>(R.id.etSearch).performClick() })) {
            activity.findViewById<RadioButton>(R.id.moreAppsBtn).performClick()
            TestData.idle()
            search()
            TestData.idle()
            assertTrue(checked(R.id.allCouponsBtn))
            assertEquals(SearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    private fun rateUs(activity: MainActivity): AlertDialog {
        // On top offers, back shows the rating dialog, which this helper returns.
        activity.onBackPressed()
        TestData.idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun backGoesToTopOffersThenAsksForARating() {
        TestData.serve()
        val controller = TestData.main(R.id.favoritesBtn)
        val activity = controller.get()
        // Back on favorites goes to top offers first.
        activity.onBackPressed()
        TestData.idle()
        assertTrue(activity.findViewById<RadioButton>(R.id.topOffersBtn).isChecked)
        assertTrue(TestData.shown(activity) is TopOffersFragment)

        // Setting 4 stars opens the market page and keeps the activity open.
        rateUs(activity).findViewById<AppCompatRatingBar>(R.id.ratingBar)!!.rating = 4f
        assertEquals("market://details?id=burger.food.king.coupons", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(activity.isFinishing)

        // The rate button likewise opens the market page.
        rateUs(activity).findViewById<View>(R.id.rateBtn)!!.performClick()
        assertEquals("market://details?id=burger.food.king.coupons", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(activity.isFinishing)

        // A store filter is saved just before the low rating, so the next assertion can show it
        // cleared.
        SharedPrefs.saveFilteredStores(activity, listOf("King"))
        // Three stars closes the activity instead of opening the market page.
        rateUs(activity).findViewById<AppCompatRatingBar>(R.id.ratingBar)!!.rating = 3f
        assertTrue(activity.isFinishing)
        assertEquals(emptyList<String>(), SharedPrefs.getFilteredStores(activity))
    }
}
