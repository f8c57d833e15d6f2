/*
 * Shows the privacy policy text from Constants.PRIVACY_POLICY in a TextView that scrolls by
 * itself. Like MoreAppsFragment, it hides the host activity's filter button from onResume until
 * onStop.
 */
package burger.food.king.coupons.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import burger.food.king.coupons.R
import burger.food.king.coupons.util.Constants

class PrivacyPolicyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_privacy_policy, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.view!!.findViewById<TextView>(R.id.tvPrivacyPolicyDesc).text = Constants.PRIVACY_POLICY
        // ScrollingMovementMethod lets the TextView scroll its own content when the text is taller
        // than the view.
        this.view!!.findViewById<TextView>(R.id.tvPrivacyPolicyDesc).movementMethod = ScrollingMovementMethod()
    }

    override fun onResume() {
        super.onResume()
        activity!!.findViewById<ImageView>(R.id.filterBtn).visibility = View.GONE
    }

    override fun onStop() {
        // Restored in onStop, pairing with the hide in onResume, so the next screen shows the
        // button again.
        activity!!.findViewById<ImageView>(R.id.filterBtn).visibility = View.VISIBLE
        super.onStop()
    }

    companion object {

        val TAG = PrivacyPolicyFragment::class.java.simpleName

        /**
         * The fragment is given an empty arguments bundle.
         */
        fun newInstance(): PrivacyPolicyFragment {
            val fragment = PrivacyPolicyFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
