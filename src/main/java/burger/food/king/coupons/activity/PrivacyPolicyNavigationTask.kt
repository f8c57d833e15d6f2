/*
 * Runnable that checks the privacy policy tab button, then posts a PrivacyPolicyScrollRunnable
 * built with this task onto the top menu scroll view, to run 100 ms later.
 */
package burger.food.king.coupons.activity

import android.widget.HorizontalScrollView
import android.widget.RadioButton

import burger.food.king.coupons.R

internal class PrivacyPolicyNavigationTask(internal val activity: MainActivity) : Runnable {
    override fun run() {
        activity.findViewById<RadioButton>(R.id.privacyPolicyBtn).isChecked = true
        activity.findViewById<HorizontalScrollView>(R.id.topMenuLayout).postDelayed(PrivacyPolicyScrollRunnable(this), 100)
    }
}
