/*
 * Runnable that checks the top offers tab button, then posts a TopOffersScrollRunnable built with
 * this task onto the top menu scroll view, to run 100 ms later.
 */
package burger.food.king.coupons.activity

import android.widget.HorizontalScrollView
import android.widget.RadioButton

import burger.food.king.coupons.R

internal class TopOffersNavigationTask(internal val activity: MainActivity) : Runnable {
    override fun run() {
        activity.findViewById<RadioButton>(R.id.topOffersBtn).isChecked = true
        activity.findViewById<HorizontalScrollView>(R.id.topMenuLayout).postDelayed(TopOffersScrollRunnable(this), 100)
    }
}
