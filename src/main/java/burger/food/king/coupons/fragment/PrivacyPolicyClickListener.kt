package burger.food.king.coupons.fragment

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.RadioButton

import burger.food.king.coupons.R

//Click listener that checks the privacy policy button and scrolls its container to the end
internal class PrivacyPolicyClickListener(private val fragment: CouponDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.activity!!.findViewById<RadioButton>(R.id.privacyPolicyBtn).isChecked = true
        fragment.activity!!.findViewById<HorizontalScrollView>(R.id.topMenuLayout).postDelayed(object : Runnable {
            override fun run() {
                fragment.activity!!.findViewById<HorizontalScrollView>(R.id.topMenuLayout).fullScroll(View.FOCUS_RIGHT)
            }
        }, 100)
    }
}
