/*
 * Checks that, with no active network, every data screen shows the no-connection dialog and leaves
 * its list without an adapter. The database is served and the network is removed before any
 * activity is built. Each screen is then checked in turn through assertNoConnectionPopup.
 */
package burger.food.king.coupons

import android.app.Activity
import android.net.ConnectivityManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import burger.food.king.coupons.activity.FilterActivity
import burger.food.king.coupons.activity.SearchActivity
import burger.food.king.coupons.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OfflineTest {

    /**
     * Drains the main looper, compares the latest dialog's message with the no_connection string,
     * and dismisses that dialog before the next screen is checked.
     */
    private fun assertNoConnectionPopup(activity: Activity) {
        TestData.idle()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.no_connection), message.text.toString())
        ShadowDialog.getLatestDialog().dismiss()
    }

    @Test
    fun withoutANetworkTheScreensShowTheNoConnectionPopupAndLoadNothing() {
        // Data is served anyway, so an empty list can only come from the missing network.
        TestData.serve()
        val app = RuntimeEnvironment.getApplication()
        // A null active NetworkInfo leaves the device with no connection.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNoConnectionPopup(splash)
        // The start prompt stays invisible because no settings could be loaded.
        assertEquals(View.INVISIBLE, splash.findViewById<View>(R.id.pressToStart).visibility)

        val main = TestData.main(R.id.topOffersBtn).get()
        assertNoConnectionPopup(main)
        assertNull(main.findViewById<RecyclerView>(R.id.topOfferList).adapter)
        // Each tab click must raise the dialog again and leave that tab's list without an adapter.
        for ((tab, list) in listOf(R.id.allCouponsBtn to R.id.allCouponListView, R.id.storesBtn to R.id.merchantList)) {
            main.findViewById<View>(tab).performClick()
            assertNoConnectionPopup(main)
            assertNull(main.findViewById<RecyclerView>(list).adapter)
        }

        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        assertNoConnectionPopup(search)
        assertNull(search.findViewById<RecyclerView>(R.id.searchList).adapter)
        val filter = Robolectric.buildActivity(FilterActivity::class.java).setup().get()
        assertNoConnectionPopup(filter)
        assertNull(filter.findViewById<RecyclerView>(R.id.storeList).adapter)
    }
}
