package burger.food.king.coupons

import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import burger.food.king.coupons.activity.MainActivity
import burger.food.king.coupons.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start example: does the host's part and no more. It starts SplashActivity on the database file
 * that -Dfirebase.database.file names, waits for the settings, taps the screen, goes on through the
 * popup if one shows, and prints what the main screen then shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestData.idle()
        check(splash.findViewById<View>(R.id.pressToStart).visibility == View.VISIBLE) { "no settings in the database file" }
        splash.findViewById<View>(R.id.mainLayout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog?)?.findViewById<View>(R.id.cancelBtn)?.performClick()

        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        TestData.idle()
        val tabs = main.findViewById<RadioGroup>(R.id.menuGroup)
        println("Tab: " + main.findViewById<RadioButton>(tabs.checkedRadioButtonId).text)
        for (list in listOf(R.id.topOfferList, R.id.appListView)) {
            main.findViewById<RecyclerView>(list)?.let { rows ->
                TestData.rows(rows, R.id.tvCouponTitle).forEach { println("  " + it) }
            }
        }
    }
}
