/*
 * Click listener for the search entry: it makes sure one of the four coupon-list tabs is selected,
 * then opens SearchActivity for a result under Constants.ACTIVITY_RESULT_CODE_SEARCH.
 */
package burger.food.king.coupons.activity

import android.content.Intent
import android.view.View
import android.widget.RadioButton

import burger.food.king.coupons.R
import burger.food.king.coupons.util.Constants

internal class SearchClickListener(internal val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Fall back to the "all coupons" tab when none of the top tabs is selected
        if (!activity.findViewById<RadioButton>(R.id.topOffersBtn).isChecked
                and !activity.findViewById<RadioButton>(R.id.allCouponsBtn).isChecked
                and !activity.findViewById<RadioButton>(R.id.favoritesBtn).isChecked
                and !activity.findViewById<RadioButton>(R.id.storesBtn).isChecked) {
            activity.findViewById<RadioButton>(R.id.allCouponsBtn).isChecked = true
            // The scroll runnable is posted 100 ms later on the all-coupons button itself, and
            // only when the tab had to be switched.
            activity.findViewById<View>(R.id.allCouponsBtn).postDelayed(SearchClickScrollRunnable(this), 100)
        }
        val intent = Intent(activity, SearchActivity::class.java)
        activity.startActivityForResult(intent, Constants.ACTIVITY_RESULT_CODE_SEARCH)
        // Zero for both animations makes the switch to the search screen happen with no
        // transition.
        activity.overridePendingTransition(0, 0)
    }
}
