package burger.food.king.coupons.activity

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.RadioButton

import burger.food.king.coupons.R

internal class AllCouponsNavigationTask(internal val activity: MainActivity) : Runnable {
    override fun run() {
        val allCouponsBtn = activity.findViewById<View>(R.id.allCouponsBtn) as RadioButton
        allCouponsBtn.isChecked = true
        activity.findViewById<HorizontalScrollView>(R.id.topMenuLayout).postDelayed(AllCouponsScrollRunnable(this), 100)
    }
}
