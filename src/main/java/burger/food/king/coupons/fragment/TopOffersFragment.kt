/*
 * Shows coupons marked as top offers, read live from Firebase and narrowed by the store, category
 * and coupon-type filters saved in SharedPrefs. onActivityCreated sets up the list, computes how
 * many days have passed since install and starts the query. Each database update rebuilds the list
 * and a new CouponAdapter, with null slots for a custom ad when one is configured. A tap on a
 * coupon goes through showInterstitialAd, which uses counters kept in Constants to choose between
 * an interstitial, a rate-app dialog and opening CouponDetailFragment. Favourite toggles and
 * filter changes are passed between screens through the Constants flags IS_CHANGED and
 * IS_FILTERED, which onResume checks.
 */
package burger.food.king.coupons.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatRatingBar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import burger.food.king.coupons.R
import burger.food.king.coupons.adapter.CouponAdapter
import burger.food.king.coupons.model.Coupon
import burger.food.king.coupons.util.ConnectionCheck
import burger.food.king.coupons.util.Constants
import burger.food.king.coupons.util.ItemOffsetDecoration
import burger.food.king.coupons.util.OnFavItemClick
import burger.food.king.coupons.util.OnItemClickListener
import burger.food.king.coupons.util.SharedPrefs
import burger.food.king.coupons.util.Utils

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.util.Calendar

/**
 * Acts as both click callbacks for CouponAdapter, so row taps and favourite taps come back here.
 */
class TopOffersFragment : Fragment(), OnFavItemClick, OnItemClickListener {

    /**
     * Top offers that passed the current filters, in database order; replaced with a new list on
     * every data change.
     */
    private var mOfferList: ArrayList<Coupon>? = null
    /**
     * mOfferList with a null entry before every CUSTOM_AD_POS-th coupon; used only when a custom
     * ad is configured.
     */
    private var mOffersWithAd: ArrayList<Coupon?>? = null
    /**
     * Root reference of the default Firebase database; queries run on its Constants.COUPONS child.
     */
    private var mDatabase: DatabaseReference? = null
    /**
     * Kept so the same listener can be detached before re-querying and in onDestroyView.
     */
    private var mOffersListener: ValueEventListener? = null
    private var mCouponAdapter: CouponAdapter? = null
    private var mConCheck: ConnectionCheck? = null
    /**
     * Holds elapsed milliseconds since the saved install time, not the install time itself.
     */
    private var installDate: Long = 0
    /**
     * Whole days since install, compared with Constants.AUTO_DISABLE_POP_UP_DAYS to decide whether
     * rate-app popups may still appear.
     */
    private var dayCount: Int = 0

    // Filter option
    private var filteredStores: ArrayList<String> = ArrayList()
    /**
     * An empty list means no restriction on that field, as retrieveOffers reads it.
     */
    private var filteredCategories: ArrayList<String> = ArrayList()
    private var filteredCoupons: ArrayList<String> = ArrayList()

    // Interstitials Ads
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * TAG is also used to log the install age below.
     */
    companion object {
        val TAG = TopOffersFragment::class.java.simpleName
        /**
         * Adds no arguments, so the fragment reads its state from SharedPrefs and Constants
         * instead of a Bundle.
         */
        fun newInstance(): TopOffersFragment {

            val args = Bundle()

            val fragment = TopOffersFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Runs before the view exists, so it only sets up the database reference and the connection
     * check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialize Firebase Database
        mDatabase = FirebaseDatabase.getInstance().reference
        mConCheck = ConnectionCheck(activity)
        // Saved filters are reset to empty lists each time the fragment is created, so
        // onActivityCreated first reads no filters and shows every top offer.
        SharedPrefs.saveFilteredStores(activity!!, ArrayList())
        SharedPrefs.saveFilteredCategories(activity!!, ArrayList())
        SharedPrefs.saveFilteredCoupons(activity!!, ArrayList())
    }

    /**
     * Returns the layout holding the RecyclerView, the shimmer placeholder and the empty message
     * that later code looks up by id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_top_offers, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The same RecyclerView is looked up three times to set fixed size, vertical linear layout
        // and a 5 dp item spacing converted to pixels.
        view!!.findViewById<RecyclerView>(R.id.topOfferList).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.topOfferList).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.topOfferList).addItemDecoration(ItemOffsetDecoration(Utils.dpToPx(activity, 5)))

        val calendar = Calendar.getInstance()
        val currentDate = calendar.timeInMillis
        // Milliseconds since the saved install time, despite the log label.
        installDate = currentDate - SharedPrefs.getInstallDate(activity!!)
        Log.e(TAG, "Total Seconds ${installDate}")

        // Integer division by 86,400,000 ms per day rounds down: 3 days and 5 hours gives dayCount
        // 3.
        dayCount = (installDate / (1000 * 60 * 60 * 24)).toInt()
        Log.e(TAG, "Total Day ${dayCount}")

        // A null from SharedPrefs makes !! throw; the catch then leaves the earlier lists in
        // place, which start out empty.
        try {
            filteredStores = SharedPrefs.getFilteredStores(activity!!)!!
            filteredCategories = SharedPrefs.getFilteredCategories(activity!!)!!
            filteredCoupons = SharedPrefs.getFilteredCoupons(activity!!)!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Loaded up front so an interstitial can already be ready at the first coupon tap.
        loadInterstitialAds()

        // Without a network connection no query is started and the shimmer stays up behind the
        // popup.
        if (mConCheck!!.isNetworkAvailable()) {
            retrieveOffers()
        } else {
            Utils.noConnectionPopup(activity)
        }

    }

    /**
     * Hides the list and shows the shimmer placeholder, then attaches a value listener on the
     * coupons node that fires once with the current data and again on each change. Each firing
     * rebuilds everything from the full snapshot; onResume calls this again after a filter change,
     * so the old listener is detached first to avoid two listeners redrawing the list.
     */
    private fun retrieveOffers() {

        view!!.findViewById<RecyclerView>(R.id.topOfferList).visibility = View.GONE
        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.VISIBLE

        // Retrieve Coupons from firebase

        mOffersListener?.let { mDatabase!!.child(Constants.COUPONS).removeEventListener(it) }
        // addValueEventListener returns the listener it was given, so mOffersListener holds the
        // exact object to remove later.
        mOffersListener = mDatabase!!.child(Constants.COUPONS).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // Callbacks can arrive after the fragment has left its activity; returning early
                // avoids touching a missing view or context.
                if (activity == null) {
                    return
                }
                // With no children at all the list stays hidden from the start of retrieveOffers
                // and a toast is shown instead of the empty message.
                if (dataSnapshot.childrenCount == 0L) {
                    view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                    view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE
                    Toast.makeText(activity, getString(R.string.no_offer), Toast.LENGTH_SHORT).show()
                    return
                }

                mOfferList = ArrayList()
                for (couponSnapshot in dataSnapshot.children) {
                    // A child whose value is null makes !! throw inside this callback.
                    val coupon = couponSnapshot.getValue(Coupon::class.java)!!

                    if (coupon.topOffer.isNullOrEmpty())
                        continue

                    // Case-insensitive substring match: "Yes", "YES" or any text containing "yes"
                    // counts as a top offer; coupons with no topOffer were skipped just above.
                    if (!coupon.topOffer.toLowerCase().contains("yes")) continue

                    // When every filter is empty all top offers are kept (the final else).
                    // Otherwise, when two or three lists are non-empty, a coupon must match every
                    // non-empty one: stores [A] and categories [Food] keep only store-A Food
                    // coupons. When exactly one list is non-empty the last branch applies, and
                    // since contains on an empty list is false its OR reduces to matching that one
                    // list.
                    if (!filteredStores.isEmpty() || !filteredCategories.isEmpty() || !filteredCoupons.isEmpty()) {
                        if (!filteredStores.isEmpty() && !filteredCoupons.isEmpty() && !filteredCategories.isEmpty()) {
                            if (filteredStores.contains(coupon.merchant) && filteredCoupons.contains(coupon.couponType) && filteredCategories.contains(coupon.category)) {
                                mOfferList!!.add(coupon)
                            }
                        } else if (!filteredStores.isEmpty() && !filteredCoupons.isEmpty()) {
                            if (filteredStores.contains(coupon.merchant) && filteredCoupons.contains(coupon.couponType)) {
                                mOfferList!!.add(coupon)
                            }
                        } else if (!filteredStores.isEmpty() && !filteredCategories.isEmpty()) {
                            if (filteredStores.contains(coupon.merchant) && filteredCategories.contains(coupon.category)) {
                                mOfferList!!.add(coupon)
                            }
                        } else if (!filteredCoupons.isEmpty() && !filteredCategories.isEmpty()) {
                            if (filteredCoupons.contains(coupon.couponType) && filteredCategories.contains(coupon.category)) {
                                mOfferList!!.add(coupon)
                            }
                        } else {
                            if (filteredStores.contains(coupon.merchant) || filteredCoupons.contains(coupon.couponType) || filteredCategories.contains(coupon.category)) {
                                mOfferList!!.add(coupon)
                            }
                        }
                    } else {
                        mOfferList!!.add(coupon)
                    }
                }

                // Visibility is set from the filtered count, so filters that exclude everything
                // show the empty message rather than a blank list.
                if (mOfferList!!.isEmpty()) {
                    view!!.findViewById<RecyclerView>(R.id.topOfferList).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.empty_msg).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<RecyclerView>(R.id.topOfferList).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.empty_msg).visibility = View.GONE
                }

                mOffersWithAd = ArrayList()

                // Ad slots are inserted only when a custom ad with a non-empty appName exists;
                // otherwise the adapter gets mOfferList directly.
                if (Constants.CUSTOM_AD != null && Constants.CUSTOM_AD!!.appName.isNotEmpty()) {

                    for (i in 0 until mOfferList!!.size) {
                        // A null goes before index 0 and before every multiple of CUSTOM_AD_POS:
                        // with CUSTOM_AD_POS 3 and 7 offers the result is null, o0, o1, o2, null,
                        // o3, o4, o5, null, o6, ten entries. CUSTOM_AD_POS must be non-zero or the
                        // modulo throws ArithmeticException.
                        if ((i % Constants.CUSTOM_AD_POS) == 0) {
                            // A null entry marks a slot for our custom Ad
                            mOffersWithAd!!.add(null)
                        }
                        mOffersWithAd!!.add(mOfferList!!.get(i))
                    }

                    // A new adapter is built on every data change, so scroll position resets to
                    // the top when the data updates.
                    mCouponAdapter = CouponAdapter(activity!!, mOffersWithAd, this@TopOffersFragment, this@TopOffersFragment)
                } else {
                    mCouponAdapter = CouponAdapter(activity!!, mOfferList, this@TopOffersFragment, this@TopOffersFragment)
                }
                view!!.findViewById<RecyclerView>(R.id.topOfferList).adapter = mCouponAdapter
                view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE
            }

            // On a cancelled read the shimmer is hidden but the list stays hidden, leaving the
            // screen empty with no message.
            override fun onCancelled(databaseError: DatabaseError) {

                if (activity == null) {
                    return
                }

                view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE
            }
        })
    }

    // Interstitial Ad
    private fun loadInterstitialAds() {
        // Creates a fresh InterstitialAd each time, replacing the previous object and any listener
        // attached to it; onAdClosed calls this again to prepare the next ad.
        mInterstitialAd = InterstitialAd(activity!!)
        mInterstitialAd!!.adUnitId = Constants.COUPON_INTERSTITIAL_AD_ID

        // InterstitialAd Test Ad
        val testDeviceId = "YOUR_TEST_DEVICE_ID"
        // The request registers a test device id with the ad builder before loading.
        val adRequest = AdRequest.Builder().addTestDevice(testDeviceId).build()

        mInterstitialAd!!.loadAd(adRequest)
    }

    /**
     * Restarts the shimmer animation that onPause stopped, then applies changes other screens
     * signalled through Constants flags.
     */
    override fun onResume() {
        super.onResume()
        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).startShimmerAnimation()

        // IS_CHANGED is set by favourite toggles; clearing it before refreshing makes each change
        // redraw the rows once.
        if (Constants.IS_CHANGED) {
            Constants.IS_CHANGED = false
            if (mCouponAdapter != null) {
                mCouponAdapter!!.notifyDataSetChanged()
            }
        }

        // IS_FILTERED is cleared, the saved filters are read again, and a fresh query rebuilds the
        // list with them.
        if (Constants.IS_FILTERED) {
            Constants.IS_FILTERED = false
            try {
                filteredStores = SharedPrefs.getFilteredStores(activity!!)!!
                filteredCategories = SharedPrefs.getFilteredCategories(activity!!)!!
                filteredCoupons = SharedPrefs.getFilteredCoupons(activity!!)!!
            } catch (e: Exception) {
                e.printStackTrace()
            }

            retrieveOffers()
        }
    }

    /**
     * Stops the shimmer before the superclass pause so the animation does not run while the
     * fragment is not in front.
     */
    override fun onPause() {
        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
        super.onPause()
    }

    /**
     * Detaches the live query so database updates stop reaching a fragment with no view, before
     * the superclass tears the view down.
     */
    override fun onDestroyView() {
        mOffersListener?.let { mDatabase!!.child(Constants.COUPONS).removeEventListener(it) }
        super.onDestroyView()
    }

    /**
     * The adapter hands back the tapped item; casting it to Coupon assumes ad slots are not routed
     * here.
     */
    override fun onItemClick(item: Any?) {
        showInterstitialAd(item as Coupon)
    }

    /**
     * Flips the coupon's saved state in SharedPrefs and updates the row's icon and label right
     * away, then asks the adapter to rebind that row. position is the adapter position, so it
     * already counts any inserted ad slots. The same toggle runs with or without a custom ad, and
     * nothing changes while mCouponAdapter is null.
     */
    override fun onFavItemClick(item: Any?, favBtn: View?, favText: View?, position: Int) {
        val coupon = item as Coupon
        val btnIcon = favBtn as ImageView
        val btnText = favText as TextView
        if (Constants.CUSTOM_AD != null && Constants.CUSTOM_AD!!.appName.isNotEmpty()) {
            if (mCouponAdapter != null) {
                // isSaved decides the direction: saved coupons are removed and get the border
                // icon, unsaved ones are added and get the filled icon.
                if (SharedPrefs.isSaved(activity!!, coupon.id)) {
                    try {
                        SharedPrefs.removeFavCoupon(activity!!, coupon.id)
                        btnIcon.setImageResource(R.drawable.ic_favorite_border)
                        btnText.text = getString(R.string.add_favorites)
                        mCouponAdapter!!.notifyItemChanged(position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    try {
                        SharedPrefs.addFavCoupon(activity!!, coupon)
                        btnIcon.setImageResource(R.drawable.ic_favorite)
                        btnText.text = getString(R.string.fav_added)
                        mCouponAdapter!!.notifyItemChanged(position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            if (mCouponAdapter != null) {
                if (SharedPrefs.isSaved(activity!!, coupon.id)) {
                    try {
                        SharedPrefs.removeFavCoupon(activity!!, coupon.id)
                        btnIcon.setImageResource(R.drawable.ic_favorite_border)
                        btnText.text = getString(R.string.add_favorites)
                        mCouponAdapter!!.notifyItemChanged(position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    try {
                        SharedPrefs.addFavCoupon(activity!!, coupon)
                        btnIcon.setImageResource(R.drawable.ic_favorite)
                        btnText.text = getString(R.string.fav_added)
                        mCouponAdapter!!.notifyItemChanged(position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // Set even when nothing was toggled, so the next onResume here or on another screen
        // reading IS_CHANGED will redraw its rows.
        Constants.IS_CHANGED = true
    }

    /**
     * Replaces whatever is in R.id.fragmentContainer without adding to the back stack.
     * commitAllowingStateLoss lets the commit proceed even if the activity has already saved its
     * state, as can happen when this runs from an ad or dialog callback.
     */
    private fun loadFragment(
        fragment: Fragment,
        fm: FragmentManager,
        tag: String
    ) {
        val fragmentTransaction = fm.beginTransaction()
        fragmentTransaction.replace(R.id.fragmentContainer, fragment, tag)
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Decides what a coupon tap leads to. When interstitials are on, every COUPON_AD_SHOW-th tap
     * (with COUPON_AD_SHOW 3: taps 3, 6, 9) shows a loaded interstitial and defers the rest until
     * it closes. Every path then applies the same rule: within AUTO_DISABLE_POP_UP_DAYS days of
     * install, the first eligible tap shows the rate-app dialog; later taps increment
     * RATE_APP_CLICK_COUNT and show it on each RATE_APP_SHOW-th count; otherwise
     * CouponDetailFragment opens. The counters and flags live in Constants, so they persist beyond
     * this fragment instance.
     */
    private fun showInterstitialAd(coupon: Coupon) {
        if (Constants.OFFER_INTER_AD_SHOW) {
            // Counted before the modulo check, so with COUPON_AD_SHOW 1 every tap qualifies.
            Constants.COUPON_AD_COUNT += 1
            if ((Constants.COUPON_AD_COUNT % Constants.COUPON_AD_SHOW) == 0) {
                // If the ad has not finished loading, the tap continues without an ad instead of
                // waiting.
                if (mInterstitialAd != null && mInterstitialAd!!.isLoaded) {
                    mInterstitialAd!!.show()
                    // The listener is attached to the ad object that was just shown, so its
                    // callbacks carry this coupon.
                    mInterstitialAd!!.adListener = object : AdListener() {
                        override fun onAdClosed() {
                            // Load the next interstitial.
                            loadInterstitialAds()
                            if (Constants.IS_POP_UP_ENABLED
                                && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS
                                && Constants.IS_FIRST_RATE_APP_SHOW
                            ) {
                                // Cleared before the dialog so the first-time branch runs at most
                                // once while Constants keeps its value.
                                Constants.IS_FIRST_RATE_APP_SHOW = false
                                showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, coupon)
                            } else {
                                // Only incremented when the first-time branch is skipped, so after
                                // the first dialog the next one needs RATE_APP_SHOW more taps:
                                // with RATE_APP_SHOW 4 it appears again on the fourth later tap.
                                Constants.RATE_APP_CLICK_COUNT += 1
                                if (Constants.IS_POP_UP_ENABLED
                                    && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS
                                    && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0
                                ) {
                                    showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, coupon)
                                } else {
                                    loadFragment(
                                        CouponDetailFragment.newInstance(coupon),
                                        activity!!.supportFragmentManager,
                                        CouponDetailFragment.TAG
                                    )
                                }
                            }
                            super.onAdClosed()
                        }

                        // Runs the same navigation as onAdClosed if this ad object reports a
                        // failed load, so the tap still reaches the rate dialog or the coupon
                        // detail.
                        override fun onAdFailedToLoad(errorCode: Int) {
                            super.onAdFailedToLoad(errorCode)

                            if (Constants.IS_POP_UP_ENABLED
                                && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS
                                && Constants.IS_FIRST_RATE_APP_SHOW
                            ) {
                                Constants.IS_FIRST_RATE_APP_SHOW = false
                                showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, coupon)
                            } else {
                                Constants.RATE_APP_CLICK_COUNT += 1
                                if (Constants.IS_POP_UP_ENABLED
                                    && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS
                                    && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0
                                ) {
                                    showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, coupon)
                                } else {
                                    loadFragment(
                                        CouponDetailFragment.newInstance(coupon),
                                        activity!!.supportFragmentManager,
                                        CouponDetailFragment.TAG
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // The ad was due but not loaded, so the tap goes straight to the rate dialog
                    // or the detail screen.
                    if (Constants.IS_POP_UP_ENABLED
                        && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS
                        && Constants.IS_FIRST_RATE_APP_SHOW
                    ) {
                        Constants.IS_FIRST_RATE_APP_SHOW = false
                        showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, coupon)
                    } else {
                        Constants.RATE_APP_CLICK_COUNT += 1
                        if (Constants.IS_POP_UP_ENABLED
                            && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS
                            && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0
                        ) {
                            showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, coupon)
                        } else {
                            loadFragment(
                                CouponDetailFragment.newInstance(coupon),
                                activity!!.supportFragmentManager,
                                CouponDetailFragment.TAG
                            )
                        }
                    }
                }
            } else {
                // Not an ad turn for this tap count.
                if (Constants.IS_POP_UP_ENABLED
                    && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS
                    && Constants.IS_FIRST_RATE_APP_SHOW
                ) {
                    Constants.IS_FIRST_RATE_APP_SHOW = false
                    showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, coupon)
                } else {
                    Constants.RATE_APP_CLICK_COUNT += 1
                    if (Constants.IS_POP_UP_ENABLED
                        && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS
                        && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0
                    ) {
                        showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, coupon)
                    } else {
                        loadFragment(
                            CouponDetailFragment.newInstance(coupon),
                            activity!!.supportFragmentManager,
                            CouponDetailFragment.TAG
                        )
                    }
                }
            }
        } else {
            // Interstitials are switched off, so COUPON_AD_COUNT is left unchanged.
            if (Constants.IS_POP_UP_ENABLED
                && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS
                && Constants.IS_FIRST_RATE_APP_SHOW
            ) {
                Constants.IS_FIRST_RATE_APP_SHOW = false
                showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, coupon)
            } else {
                Constants.RATE_APP_CLICK_COUNT += 1
                if (Constants.IS_POP_UP_ENABLED
                    && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS
                    && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0
                ) {
                    showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, coupon)
                } else {
                    loadFragment(
                        CouponDetailFragment.newInstance(coupon),
                        activity!!.supportFragmentManager,
                        CouponDetailFragment.TAG
                    )
                }
            }
        }
    }

    /**
     * Shows a custom-layout rate dialog in place of the coupon detail. Rate now only opens the
     * store page and dismisses; the close icon dismisses and then opens CouponDetailFragment for
     * the tapped coupon.
     */
    private fun showRateAppDialog(
        mContext: Context,
        dialogTitle: String,
        dialogMessage: String,
        coupon: Coupon
    ) {
        val dialogBuilder = AlertDialog.Builder(mContext)
        val inflater = LayoutInflater.from(mContext)
        // Inflated without a parent because the dialog supplies its own window; its own view
        // shadows the fragment's view property in this method.
        val view = inflater.inflate(R.layout.layout_rate_app_dialog, null)
        dialogBuilder.setView(view)
        val dialog = dialogBuilder.create()
        view!!.findViewById<TextView>(R.id.rateText).text = dialogTitle
        view.findViewById<TextView>(R.id.rateMsgText).text = dialogMessage

        // Disabled and fixed at five stars, so the bar is display only and the user cannot set a
        // rating here.
        view.findViewById<AppCompatRatingBar>(R.id.ratingBar).apply {
            isEnabled = false
            rating = 5f
        }

        view.findViewById<Button>(R.id.rateNowBtn).setOnClickListener {
            // Go to Play Store
            Utils.goPlayStore(context)
            dialog.dismiss()
        }

        view.findViewById<ImageView>(R.id.cancelBtn).setOnClickListener {
            dialog.dismiss()

            loadFragment(
                CouponDetailFragment.newInstance(coupon),
                activity!!.supportFragmentManager,
                CouponDetailFragment.TAG
            )
        }
        dialog.show()
        // Called after show(), once the window exists, to widen it to full width with a fixed
        // height of RATE_APP_POP_UP_HEIGHT dp converted to pixels.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(context, Constants.RATE_APP_POP_UP_HEIGHT))
    }
}
