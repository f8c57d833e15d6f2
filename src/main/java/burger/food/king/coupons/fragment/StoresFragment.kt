/*
 * Loads every coupon from the Firebase "coupons" node, reduces them to one grid entry per
 * merchant, and lets the user open a merchant or mark it as a favourite. The database listener
 * rebuilds the coupon list and the adapter on each data change, and removes itself when the view
 * is destroyed. The favourite handler relies on that coupon list to save or drop all coupons of
 * the chosen merchant together with the merchant. A shimmer placeholder stands in for the grid
 * while loading, and the host activity's filter button is hidden between onResume and onStop.
 */
package burger.food.king.coupons.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import burger.food.king.coupons.R
import burger.food.king.coupons.adapter.StoresAdapter
import burger.food.king.coupons.model.Coupon
import burger.food.king.coupons.model.Merchant
import burger.food.king.coupons.util.ConnectionCheck
import burger.food.king.coupons.util.Constants
import burger.food.king.coupons.util.OnFavItemClick
import burger.food.king.coupons.util.OnItemClickListener
import burger.food.king.coupons.util.SharedPrefs
import burger.food.king.coupons.util.Utils

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class StoresFragment : Fragment(), OnFavItemClick, OnItemClickListener {


    private var mInterstitialAd: InterstitialAd? = null
    private var mDatabase: DatabaseReference? = null
    /**
     * Kept so onDestroyView can detach the same listener from the coupons node.
     */
    private var mCouponsListener: ValueEventListener? = null
    /**
     * Null until the first snapshot arrives, then replaced with a fresh list on each data change.
     */
    private var mStores: ArrayList<Coupon>? = null
    private var mStoreAdapter: StoresAdapter? = null
    private var mConCheck: ConnectionCheck? = null

    companion object {
        val TAG = StoresFragment::class.java.simpleName
        fun newInstance(): StoresFragment {
            val args = Bundle()
            val fragment = StoresFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDatabase = FirebaseDatabase.getInstance().reference
        // Consulted once in onActivityCreated to decide whether to start the fetch.
        mConCheck = ConnectionCheck(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_stores, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view!!.findViewById<RecyclerView>(R.id.merchantList).setHasFixedSize(true)
        // Two columns per row; without a network no adapter is ever set on this grid.
        view!!.findViewById<RecyclerView>(R.id.merchantList).layoutManager = GridLayoutManager(activity, 2)

        if (mConCheck!!.isNetworkAvailable) {

            retrieveAllCoupon()
        } else {
            Utils.noConnectionPopup(activity)
        }
    }


    /*fetch all registered coupons from firebase server*/
    private fun retrieveAllCoupon() {
        // Hides the grid behind the shimmer until the first snapshot or an error arrives.
        view!!.findViewById<RecyclerView>(R.id.merchantList).visibility = View.GONE
        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.VISIBLE


        // addValueEventListener fires now and again on every later change under the node, so the
        // merchant list and adapter are rebuilt each time.
        mCouponsListener = mDatabase!!.child(Constants.COUPONS)
                .addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {


                        // Callbacks can arrive after the fragment has left its activity; touching
                        // views then would crash.
                        if (activity == null) return

                        if (dataSnapshot.childrenCount == 0L) {

                            view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                            view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE
                            Toast.makeText(activity, getString(R.string.no_coupon), Toast.LENGTH_SHORT).show()
                        } else {

                            mStores = ArrayList()
                            for (postSnapshot in dataSnapshot.children) {

                                val coupon = postSnapshot.getValue(Coupon::class.java)
                                // A child that cannot be mapped to Coupon makes this throw.
                                mStores!!.add(coupon!!)
                            }


                            val merchantList = ArrayList<Merchant>()
                            val set = HashSet<String>()
                            var counter = 0
                            for (coupon in mStores!!) {

                                // HashSet.add returns false for a repeated name, so each merchant
                                // appears once and its first coupon supplies the image. For
                                // merchants A, B, A, C the result is A(0), B(1), C(2), and the
                                // second A's image is ignored.
                                if (set.add(coupon.merchant)) {
                                    val title = coupon.merchant
                                    val imgUrl = coupon.merchantImage
                                    // The id is the first-seen index in this snapshot, not a value
                                    // stored in the database.
                                    val merchant = Merchant(counter, title, imgUrl)
                                    merchantList.add(merchant)
                                    counter++
                                }
                            }


                            // The fragment serves as both the open-merchant and the favourite
                            // listener.
                            mStoreAdapter = StoresAdapter(activity!!, merchantList, this@StoresFragment, this@StoresFragment)
                            view!!.findViewById<RecyclerView>(R.id.merchantList).adapter = mStoreAdapter
                            view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                            view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE
                            view!!.findViewById<RecyclerView>(R.id.merchantList).visibility = View.VISIBLE
                        }
                    }

                    // Only the shimmer is hidden here; the grid set to GONE during loading stays
                    // hidden.
                    override fun onCancelled(firebaseError: DatabaseError) {
                        if (activity == null) return
                        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE

                    }
                })
    }

    private fun loadFragment(fragment: Fragment, fm: FragmentManager, tag: String) {

        // load fragment
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment, tag)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // Lets the transaction run even after the activity saved its state, at the cost that the
        // change may be lost on restore.
        transaction.commitAllowingStateLoss()
    }


    override fun onResume() {
        super.onResume()
        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).startShimmerAnimation()

        // A global flag set elsewhere; it is cleared before the redraw so that one change triggers
        // one refresh.
        if (Constants.IS_CHANGED) {
            Constants.IS_CHANGED = false
            if (mStoreAdapter != null) {
                mStoreAdapter!!.notifyDataSetChanged()
            }
        }

        // Shown again in onStop, so the filter button stays hidden only while this screen is
        // visible.
        activity!!.findViewById<ImageView>(R.id.filterBtn).visibility = View.GONE
    }

    override fun onPause() {

        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
        super.onPause()
    }

    override fun onDestroyView() {
        // Without this the listener would keep firing and rebuilding views after the view is gone.
        mCouponsListener?.let { mDatabase!!.child(Constants.COUPONS).removeEventListener(it) }
        super.onDestroyView()
    }

    override fun onStop() {
        activity!!.findViewById<ImageView>(R.id.filterBtn).visibility = View.VISIBLE
        super.onStop()
    }


    /*on store type item click*/
    override fun onItemClick(item: Any?) {

        // The adapter must hand over a Merchant; any other type throws ClassCastException.
        val merchant = item as Merchant
        val merchantCouponsFragment = MerchantCouponsFragment.newInstance(merchant)
        loadFragment(merchantCouponsFragment, activity!!.supportFragmentManager, MerchantCouponsFragment.TAG)

    }

    /*add merchants to or remove them from favourite list*/
    override fun onFavItemClick(item: Any?, favBtn: View?, favText: View?, position: Int) {

        val merchant = item as Merchant
        val favImage = favBtn as ImageView


        // Before the first snapshot there is no adapter and no coupon list, so the tap does
        // nothing.
        if (mStoreAdapter != null) {
            // Toggles the saved state: a saved merchant is removed, otherwise it is added, and its
            // coupons follow the same way.
            if (SharedPrefs.isSavedMerchant(activity!!, merchant.id)) {
                try {
                    // Each step has its own try block, so a failure while updating the icon still
                    // lets the coupon loop run.
                    SharedPrefs.removeFavMerchant(activity!!, merchant.id)
                    favImage.setImageResource(R.drawable.ic_favorite_border)
                    mStoreAdapter!!.notifyItemChanged(position)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                //remove the merchant's coupons from saved list
                try {
                    for (coupon in mStores!!) {

                        // Coupons are matched to the merchant by name, the same key used to build
                        // the merchant list.
                        if (coupon.merchant == merchant.merchantName) {
                            SharedPrefs.removeFavCoupon(activity!!, coupon.id)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                try {
                    SharedPrefs.addFavMerchant(activity!!, merchant)
                    favImage.setImageResource(R.drawable.ic_favorite)
                    mStoreAdapter!!.notifyItemChanged(position)
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                //add the merchant's coupons to saved list
                try {
                    for (coupon in mStores!!) {

                        if (coupon.merchant == merchant.merchantName) {
                            // Checking first keeps a coupon that was already saved on its own from
                            // being added twice.
                            if (!SharedPrefs.isSaved(activity!!, coupon.id)) {
                                SharedPrefs.addFavCoupon(activity!!, coupon)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
