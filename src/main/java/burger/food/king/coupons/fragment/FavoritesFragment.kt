/*
 * Shows the user's saved favourite coupons in a list. The list is narrowed by store, category and
 * coupon-type filters kept in SharedPrefs, and the user can remove one coupon or all of them.
 * onActivityCreated reads the filters and builds the list through retrieveFavoriteCoupons, and
 * onResume runs that again whenever the shared IS_FILTERED flag has been set. When a custom ad is
 * configured, null placeholders are mixed into the list the adapter gets, so every removal path
 * has to know which list backs the adapter. Tapping a coupon runs a chain of shared counters in
 * Constants that chooses between an interstitial ad, a rate-app dialog and opening
 * CouponDetailFragment.
 */
package burger.food.king.coupons.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import burger.food.king.coupons.R
import burger.food.king.coupons.adapter.CouponAdapter
import burger.food.king.coupons.model.Coupon
import burger.food.king.coupons.util.Constants
import burger.food.king.coupons.util.ItemOffsetDecoration
import burger.food.king.coupons.util.OnFavItemClick
import burger.food.king.coupons.util.OnItemClickListener
import burger.food.king.coupons.util.SharedPrefs
import burger.food.king.coupons.util.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import kotlinx.android.synthetic.main.fragment_favorites.*
import kotlinx.android.synthetic.main.layout_rate_app_dialog.view.*
import java.util.ArrayList
import java.util.Calendar

/**
 * Receives both the favourite-toggle and the item-tap callbacks from CouponAdapter, because it
 * passes itself twice to the adapter constructor.
 */
class FavoritesFragment : Fragment(), OnFavItemClick, OnItemClickListener {

    /**
     * Whole days since the stored install time, computed once in onActivityCreated; compared
     * against AUTO_DISABLE_POP_UP_DAYS to stop rate-app pop-ups after that many days.
     */
    private var dayCount: Int = 0
    /**
     * Holds the elapsed milliseconds since the stored install time, not the install time itself.
     */
    private var installDate: Long = 0
    /**
     * Favourites that pass the current filters; whether it is empty drives the delete menu item
     * and the empty message.
     */
    private var mCouponList: ArrayList<Coupon>? = null
    /**
     * Every saved favourite as read from SharedPrefs, before filtering.
     */
    private var mFavCouponList: ArrayList<Coupon>? = null
    /**
     * mCouponList with null entries inserted where the adapter should draw a custom ad; the
     * adapter is only built from it when a custom ad is configured.
     */
    private var mFavCouponsWithAd: ArrayList<Coupon?>? = null
    private var mCouponAdapter: CouponAdapter? = null
    private var mDatabase: DatabaseReference? = null
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Filter selections read from SharedPrefs; an empty list means that dimension is not filtered.
     */
    private var filteredStores: ArrayList<String> = ArrayList()
    private var filteredCategories: ArrayList<String> = ArrayList()
    private var filteredCoupons: ArrayList<String> = ArrayList()


    companion object {
        val TAG: String = FavoritesFragment::class.java.simpleName

        // Attaches an empty arguments Bundle, so no options are passed to the fragment.
        fun newInstance(): FavoritesFragment {
            val args = Bundle()
            val fragment = FavoritesFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val firebaseDatabase = FirebaseDatabase.getInstance()
        mDatabase = firebaseDatabase.reference
        //delete filter data
        SharedPrefs.saveFilteredStores(activity!!, ArrayList<String>())
        // This line and the ones around it empty the saved store, category and coupon-type
        // filters, so each newly created fragment starts unfiltered.
        SharedPrefs.saveFilteredCategories(activity!!, ArrayList<String>())
        SharedPrefs.saveFilteredCoupons(activity!!, ArrayList<String>())
        // Without this call onCreateOptionsMenu is never invoked and the delete item cannot
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favorites, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val calendar = Calendar.getInstance()
        val currentDate = calendar.timeInMillis
        // Subtracts the saved install timestamp from the current time, giving the elapsed
        // milliseconds.
        installDate = currentDate - SharedPrefs.getInstallDate(activity!!)
        Log.e(TopOffersFragment.TAG, "Total Seconds $installDate")
        // Integer division drops partial days: 3 days and 5 hours is 277,200,000 ms, and
        // 277,200,000 / 86,400,000 gives 3.
        dayCount = (installDate / (1000 * 60 * 60 * 24)).toInt()
        Log.e(TopOffersFragment.TAG, "Total Day $dayCount")
        // A null from any getter makes its !! throw. The exception is only printed, so that list
        // and the ones after it keep their earlier values, which are empty on first run.
        try {
            filteredStores = SharedPrefs.getFilteredStores(activity!!)!!
            filteredCategories = SharedPrefs.getFilteredCategories(activity!!)!!
            filteredCoupons = SharedPrefs.getFilteredCoupons(activity!!)!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The fixed-size hint, layout manager and 5 dp item spacing are set once here; the adapter
        // is attached later by retrieveFavoriteCoupons.
        favCouponListView.setHasFixedSize(true)
        favCouponListView.layoutManager = LinearLayoutManager(activity)
        favCouponListView.addItemDecoration(ItemOffsetDecoration(Utils.dpToPx(activity, 5)))
        // Starts the first interstitial load before any tap, because showInterstitialAd only shows
        // an ad that has already loaded.
        loadInterstitialAds()
        retrieveFavoriteCoupons()
    }

    /**
     * Rebuilds the filtered list and a fresh adapter from scratch on each call, then switches
     * between the list and empty_msg. Any exception ends in the catch, which shows the empty
     * message; this includes a null favourites result hitting the !!.
     */
    private fun retrieveFavoriteCoupons() {
        try {
            mFavCouponList = SharedPrefs.getFavCoupons(activity!!)!!

            if (mFavCouponList != null && !mFavCouponList!!.isEmpty()) {
                // A new list on each call, so a repeat call from onResume never keeps coupons from
                // an earlier filter.
                mCouponList = ArrayList()
                for (coupon in mFavCouponList!!) {
                    // No filter is set, so every favourite is kept.
                    if (filteredStores.isEmpty() && filteredCategories.isEmpty() && filteredCoupons.isEmpty()) {
                        mCouponList!!.add(coupon)
                    } else if (!filteredStores.isEmpty() && !filteredCoupons.isEmpty() and !filteredCategories.isEmpty()) {
                        if (filteredStores.contains(coupon.merchant) && filteredCoupons.contains(coupon.couponType) && filteredCategories.contains(coupon.category)) {
                            mCouponList!!.add(coupon)
                        }
                    } else if (!filteredStores.isEmpty() && !filteredCoupons.isEmpty()) {
                        if (filteredStores.contains(coupon.merchant) && filteredCoupons.contains(coupon.couponType)) {
                            mCouponList!!.add(coupon)
                        }
                    } else if (!filteredStores.isEmpty() && !filteredCategories.isEmpty()) {
                        if (filteredStores.contains(coupon.merchant) && filteredCategories.contains(coupon.category)) {
                            mCouponList!!.add(coupon)
                        }
                    } else if (!filteredCoupons.isEmpty() && !filteredCategories.isEmpty()) {
                        if (filteredCoupons.contains(coupon.couponType) && filteredCategories.contains(coupon.category)) {
                            mCouponList!!.add(coupon)
                        }
                    } else if (filteredStores.contains(coupon.merchant) || filteredCoupons.contains(coupon.couponType) || filteredCategories.contains(coupon.category)) {
                        mCouponList!!.add(coupon)
                    }
                }
                // Created even when the custom-ad branch is not taken, so the delete and remove
                // handlers see a non-null list.
                mFavCouponsWithAd = ArrayList()
                if (mCouponList != null && !mCouponList!!.isEmpty()) {
                    favCouponListView.visibility = View.VISIBLE
                    empty_msg.visibility = View.GONE
                    // A custom ad counts as configured only when CUSTOM_AD exists with a non-empty
                    // appName. The same test in showAlertDialog and onFavItemClick picks which
                    // list to edit, so all three must stay in step.
                    if (Constants.CUSTOM_AD != null && Constants.CUSTOM_AD.appName.length > 0) {
                        for (j in 0 until mCouponList!!.size) {
                            // A null goes in before indices 0, CUSTOM_AD_POS, 2·CUSTOM_AD_POS and
                            // so on. With CUSTOM_AD_POS = 3 and five coupons the list is null, c0,
                            // c1, c2, null, c3, c4, so an ad always leads the list.
                            if (j % Constants.CUSTOM_AD_POS == 0) {
                                //Add AD
                                mFavCouponsWithAd!!.add(null)
                            }
                            mFavCouponsWithAd!!.add(mCouponList!![j])
                        }
                        // The fragment is passed as both listeners, so favourite toggles come to
                        // onFavItemClick and taps come to onItemClick.
                        mCouponAdapter = CouponAdapter(activity!!, mFavCouponsWithAd, this, this)
                        favCouponListView.adapter = mCouponAdapter
                    } else {
                        mCouponAdapter = CouponAdapter(activity!!, mCouponList, this, this)
                        favCouponListView.adapter = mCouponAdapter
                    }
                } else {
                    // Favourites exist, but the filters matched none of them.
                    empty_msg.visibility = View.VISIBLE
                    favCouponListView.visibility = View.GONE
                }
            } else {
                empty_msg.visibility = View.VISIBLE
                favCouponListView.visibility = View.GONE
            }
        } catch (e: Exception) {
            empty_msg.visibility = View.VISIBLE
            favCouponListView.visibility = View.GONE
            e.printStackTrace()
        }

    }


    /**
     * The delete item is inflated only while mCouponList holds coupons. Calling
     * invalidateOptionsMenu after a removal reruns this method, which drops the item.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        if (mCouponList != null && !mCouponList!!.isEmpty()) {
            inflater!!.inflate(R.menu.delete_menu, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns true for every item, so any selection is treated as handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.menu_delete -> {
                // Deletion is confirmed through a dialog rather than done at once.
                showAlertDialog(activity!!, getString(R.string.warning_msg))
            }
        }
        return true
    }

    private fun loadInterstitialAds() {
        // Create an ad request.
        mInterstitialAd = InterstitialAd(activity!!)
        // Each call builds a new InterstitialAd. onAdClosed calls this again because a loaded
        // interstitial can be shown only once.
        mInterstitialAd!!.adUnitId = Constants.COUPON_INTERSTITIAL_AD_ID
        val request = com.google.android.gms.ads.AdRequest.Builder()
            .addTestDevice("1BEB4E3B20B5C28E31CD2AC6B00BD1B9")
            .build()
        // Loading is asynchronous; showInterstitialAd checks isLoaded before showing.
        mInterstitialAd!!.loadAd(request)
    }

    override fun onResume() {
        super.onResume()
        // IS_FILTERED is a process-wide flag. Clearing it first means the list is rebuilt once per
        // filter change, not on every resume.
        if (Constants.IS_FILTERED) {
            Constants.IS_FILTERED = false
            try {
                filteredStores = SharedPrefs.getFilteredStores(activity!!)!!
                filteredCategories = SharedPrefs.getFilteredCategories(activity!!)!!
                filteredCoupons = SharedPrefs.getFilteredCoupons(activity!!)!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            retrieveFavoriteCoupons()
        }
    }

    /**
     * The OK action wipes all stored favourites and empties whichever list backs the adapter. No
     * only dismisses the dialog through DismissDialogClickListener.
     */
    private fun showAlertDialog(mContext: Context, message: String) {
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(getString(R.string.warning))
        builder.setMessage(message)
        builder.setPositiveButton(getString(R.string.ok)) { di: DialogInterface, i: Int ->
            SharedPrefs.deleteAllCoupon(activity!!)

            // When the adapter was built from the ad-mixed list, that list is cleared. mCouponList
            // is cleared as well, so the menu rebuilt by invalidateOptionsMenu sees it empty and
            // drops the delete item.
            if (Constants.CUSTOM_AD != null && Constants.CUSTOM_AD.appName.length > 0) {
                if (mFavCouponsWithAd != null && mCouponAdapter != null) {
                    try {
                        mFavCouponsWithAd!!.clear()
                        mCouponList?.clear()
                        mCouponAdapter!!.notifyDataSetChanged()
                        if (mFavCouponsWithAd!!.isEmpty()) {
                            activity!!.invalidateOptionsMenu()
                            empty_msg.visibility = View.VISIBLE
                            favCouponListView.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            } else {
                // Without a custom ad the adapter holds mCouponList itself, so clearing it and
                // notifying empties the screen.
                if (mCouponList != null && mCouponAdapter != null) {
                    try {
                        mCouponList!!.clear()
                        mCouponAdapter!!.notifyDataSetChanged()
                        if (mCouponList!!.isEmpty()) {
                            activity!!.invalidateOptionsMenu()
                            empty_msg.visibility = View.VISIBLE
                            favCouponListView.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Sets the shared IS_CHANGED flag to record that stored favourites changed. It is set
            // on both branches, even when no list existed.
            Constants.IS_CHANGED = true
            di.dismiss()
        }
        builder.setNegativeButton(getString(R.string.no), DismissDialogClickListener)
        builder.show()

    }

    /**
     * A toggle in this list always means removing the favourite. The coupon is dropped from
     * SharedPrefs, its button is switched to the add state, and the row is removed at the adapter
     * position given.
     */
    override fun onFavItemClick(obj: Any?, favBtn: View?, favText: View?, position: Int) {
        val mCoupon = obj as Coupon
        (favBtn as ImageView)
        (favText as TextView)
        if (Constants.CUSTOM_AD != null && Constants.CUSTOM_AD.appName.length > 0) {
            if (mCouponAdapter != null) {
                try {
                    SharedPrefs.removeFavCoupon(activity!!, mCoupon.id)
                    favBtn.setImageResource(R.drawable.ic_favorite_border)
                    favText.text = getString(R.string.add_favorites)

                    // Removes the coupon from both lists, so mCouponList, which controls the
                    // delete menu, stays in step with the displayed list.
                    mFavCouponsWithAd!!.remove(mCoupon)
                    mCouponList!!.remove(mCoupon)
                    mCouponAdapter!!.notifyItemRemoved(position)
                    // filterNotNull ignores the ad placeholders, which remain after their coupons
                    // are gone. For example, removing c0 from null, c0 leaves only null, which
                    // counts as empty.
                    if (mFavCouponsWithAd!!.filterNotNull().isEmpty()) {
                        activity!!.invalidateOptionsMenu()
                        empty_msg.visibility = View.VISIBLE
                        favCouponListView.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            if (mCouponAdapter != null) {
                try {
                    SharedPrefs.removeFavCoupon(activity!!, mCoupon.id)
                    favBtn.setImageResource(R.drawable.ic_favorite_border)
                    favText.text = getString(R.string.add_favorites)

                    mCouponList!!.remove(mCoupon)
                    // position is the adapter position passed by the caller, so notifyItemRemoved
                    // animates that row.
                    mCouponAdapter!!.notifyItemRemoved(position)
                    if (mCouponList!!.isEmpty()) {
                        activity!!.invalidateOptionsMenu()
                        empty_msg.visibility = View.VISIBLE
                        favCouponListView.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        // Set even when the adapter was null and nothing was removed.
        Constants.IS_CHANGED = true
    }

    override fun onItemClick(obj: Any?) {
        val mCoupon: Coupon = obj as Coupon
        // Every tap goes through the ad and rate-app logic before any detail screen opens.
        showInterstitialAd(mCoupon)
    }

    /**
     * Replaces the content of fragmentContainer in the host activity. commitAllowingStateLoss lets
     * the commit go through after the activity state has been saved, as can happen when an ad
     * callback fires, at the cost of this transaction not being restored.
     */
    private fun loadFragment(fragment: Fragment, fragmentManager: FragmentManager, tag: String) {
        val ft = fragmentManager.beginTransaction()
        ft.replace(R.id.fragmentContainer, fragment, tag)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft.commitAllowingStateLoss()
    }

    /**
     * Decides on each tap between an interstitial, the rate-app dialog and the detail screen.
     * Every path ends in one of the last two, either directly or after the ad closes or fails to
     * load. The counters live in Constants, not in the fragment, so they carry across fragment
     * instances.
     */
    private fun showInterstitialAd(mCoupon: Coupon) {

        if (Constants.FAV_INTER_AD_SHOW) {
            // With COUPON_AD_SHOW = 3, an ad is tried on taps 3, 6, 9 and so on.
            Constants.COUPON_AD_COUNT++
            if (Constants.COUPON_AD_COUNT % Constants.COUPON_AD_SHOW == 0) {
                if (mInterstitialAd != null && mInterstitialAd!!.isLoaded) {
                    mInterstitialAd!!.show()
                    // After an ad is shown, this listener decides where the tap goes next.
                    mInterstitialAd!!.adListener = object : AdListener() {
                        override fun onAdClosed() {
                            // Starts loading the next ad before moving on, so a later ad turn can
                            // find one ready.
                            loadInterstitialAds()
                            // This condition is the negation of the first-show test: pop-up
                            // enabled, within AUTO_DISABLE_POP_UP_DAYS and IS_FIRST_RATE_APP_SHOW
                            // still true. When that test holds, the else branch shows the dialog
                            // once and clears the flag.
                            if (!Constants.IS_POP_UP_ENABLED || dayCount > Constants.AUTO_DISABLE_POP_UP_DAYS || !Constants.IS_FIRST_RATE_APP_SHOW) {
                                // Otherwise RATE_APP_CLICK_COUNT goes up on each pass. With
                                // RATE_APP_SHOW = 4 the dialog takes the place of the detail
                                // screen on counts 4, 8 and 12, while the pop-up window is still
                                // open.
                                Constants.RATE_APP_CLICK_COUNT++
                                if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0) {
                                    showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                                } else {
                                    loadFragment(CouponDetailFragment.newInstance(mCoupon), activity!!.supportFragmentManager, CouponDetailFragment.TAG)
                                }
                            } else {
                                Constants.IS_FIRST_RATE_APP_SHOW = false
                                showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                            }
                            super.onAdClosed()
                        }

                        // Applies the same rate-app rule as onAdClosed, but does not start a new
                        // ad load.
                        override fun onAdFailedToLoad(errorCode: Int) {
                            super.onAdFailedToLoad(errorCode)
                            if (!Constants.IS_POP_UP_ENABLED || dayCount > Constants.AUTO_DISABLE_POP_UP_DAYS || !Constants.IS_FIRST_RATE_APP_SHOW) {
                                Constants.RATE_APP_CLICK_COUNT++
                                if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0) {
                                    showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                                } else {
                                    loadFragment(CouponDetailFragment.newInstance(mCoupon), activity!!.supportFragmentManager, CouponDetailFragment.TAG)
                                }
                            } else {
                                Constants.IS_FIRST_RATE_APP_SHOW = false
                                showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                            }
                        }
                    }

                } else {
                    // An ad turn with no loaded ad falls through to the rate-app rule without
                    // showing any ad.
                    if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.IS_FIRST_RATE_APP_SHOW) {
                        Constants.IS_FIRST_RATE_APP_SHOW = false
                        showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                    } else {
                        Constants.RATE_APP_CLICK_COUNT++
                        if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0) {
                            showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                        } else {
                            loadFragment(CouponDetailFragment.newInstance(mCoupon), activity!!.supportFragmentManager, CouponDetailFragment.TAG)
                        }
                    }
                }
            } else {
                // Not an ad turn: the same first-show rule applies, then the periodic count.
                if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.IS_FIRST_RATE_APP_SHOW) {
                    Constants.IS_FIRST_RATE_APP_SHOW = false
                    showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                } else {
                    Constants.RATE_APP_CLICK_COUNT++
                    if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0) {
                        showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                    } else {
                        loadFragment(CouponDetailFragment.newInstance(mCoupon), activity!!.supportFragmentManager, CouponDetailFragment.TAG)
                    }
                }
            }
        } else {
            // Interstitials are off for favourites, so COUPON_AD_COUNT is left unchanged and only
            // the rate-app rule applies.
            if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.IS_FIRST_RATE_APP_SHOW) {
                Constants.IS_FIRST_RATE_APP_SHOW = false
                showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
            } else {
                Constants.RATE_APP_CLICK_COUNT++
                if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0) {
                    showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                } else {
                    loadFragment(CouponDetailFragment.newInstance(mCoupon), activity!!.supportFragmentManager, CouponDetailFragment.TAG)
                }
            }
        }

    }

    /**
     * Builds a custom dialog from layout_rate_app_dialog. The rating bar is disabled and fixed at
     * 5 stars, so it is display only.
     */
    private fun showRateAppDialog(mContext: Context, dialogTitle: String, dialogMessage: String, mCoupon: Coupon) {
        val builder = AlertDialog.Builder(mContext)
        val viewInflated = LayoutInflater.from(mContext).inflate(R.layout.layout_rate_app_dialog, null)
        builder.setView(viewInflated)
        val dialog = builder.create()
        viewInflated.rateText.text = dialogTitle
        viewInflated.rateMsgText.text = dialogMessage
        viewInflated.ratingBar.isEnabled = false
        viewInflated.ratingBar.rating = 5f
        viewInflated.rateNowBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Rate now opens the store and closes the dialog without opening the coupon
                // detail.
                Utils.goPlayStore(context)
                dialog.dismiss()
            }
        })
        viewInflated.cancelBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                // Cancel continues to the coupon the user tapped.
                loadFragment(CouponDetailFragment.newInstance(mCoupon), activity!!.supportFragmentManager, CouponDetailFragment.TAG)
            }
        })
        dialog.show()
        val window = dialog.window
        // Called after show() so the size applies to the shown window. Width fills the parent, and
        // height is RATE_APP_POP_UP_HEIGHT converted from dp to pixels.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(context, Constants.RATE_APP_POP_UP_HEIGHT))

    }


}
