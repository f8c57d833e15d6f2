/*
 * Runnable that checks the all-coupons tab button, then posts an AllCouponsScrollRunnable built
 * with this task onto the top menu scroll view, to run 100 ms later.
 */
package burger.food.king.coupons.activity

import android.widget.HorizontalScrollView
import android.widget.RadioButton

import burger.food.king.coupons.R

internal class AllCouponsNavigationTask(internal val activity: MainActivity) : Runnable {
    override fun run() {
        activity.findViewById<RadioButton>(R.id.allCouponsBtn).isChecked = true
        activity.findViewById<HorizontalScrollView>(R.id.topMenuLayout).postDelayed(AllCouponsScrollRunnable(this), 100)
    }
}
