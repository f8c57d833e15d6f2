/*
 * Runnable that scrolls the top menu strip of the task's activity to its left end.
 */
package burger.food.king.coupons.activity

import android.view.View
import android.widget.HorizontalScrollView

import burger.food.king.coupons.R

internal class TopOffersScrollRunnable(private val task: TopOffersNavigationTask) : Runnable {
    override fun run() {
        // fullScroll with FOCUS_LEFT scrolls to the start of the strip.
        task.activity.findViewById<HorizontalScrollView>(R.id.topMenuLayout).fullScroll(View.FOCUS_LEFT)
    }
}
