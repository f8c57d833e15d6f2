/*
 * Runnable that scrolls the top menu strip of the listener's activity back to its left end.
 */
package burger.food.king.coupons.activity

import android.view.View
import android.widget.HorizontalScrollView

import burger.food.king.coupons.R

internal class SearchClickScrollRunnable(private val listener: SearchClickListener) : Runnable {
    override fun run() {
        // The scroll view is found through the listener's activity, so that activity must still
        // show topMenuLayout.
        listener.activity.findViewById<HorizontalScrollView>(R.id.topMenuLayout).fullScroll(View.FOCUS_LEFT)
    }
}
