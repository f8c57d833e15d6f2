package burger.food.king.coupons.activity

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.RadioButton

import burger.food.king.coupons.R

internal class TopOffersNavigationTask(internal val activity: MainActivity) : Runnable {
    override fun run() {
        val topOffersBtn = activity.findViewById<View>(R.id.topOffersBtn) as RadioButton
        topOffersBtn.isChecked = true
        activity.findViewById<HorizontalScrollView>(R.id.topMenuLayout).postDelayed(TopOffersScrollRunnable(this), 100)
    }
}
