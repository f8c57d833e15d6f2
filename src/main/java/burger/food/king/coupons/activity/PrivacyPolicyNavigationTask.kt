package burger.food.king.coupons.activity

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.RadioButton

import burger.food.king.coupons.R

internal class PrivacyPolicyNavigationTask(internal val activity: MainActivity) : Runnable {
    override fun run() {
        val privacyPolicyBtn = activity.findViewById<View>(R.id.privacyPolicyBtn) as RadioButton
        privacyPolicyBtn.isChecked = true
        activity.findViewById<HorizontalScrollView>(R.id.topMenuLayout).postDelayed(PrivacyPolicyScrollRunnable(this), 100)
    }
}
