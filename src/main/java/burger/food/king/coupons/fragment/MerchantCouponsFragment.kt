/*
 * Lists the coupons of one merchant and routes taps on them through interstitial ads and a
 * rate-app prompt before opening a coupon's detail screen. The coupons are read live from the
 * Firebase coupons node and filtered by merchant name. The merchant arrives serialized in the
 * arguments Bundle built by newInstance. onActivityCreated reads it back, works out the days since
 * install, prepares the RecyclerView, and starts both the ad load and the database query. Coupon
 * taps go to showInterstitialAd, whose counters and flags live in Constants, so the ad and rating
 * cadence persists across instances of this fragment. Favorite toggles write to SharedPrefs and
 * set Constants.IS_CHANGED, which onResume consumes to refresh the list.
 */
package burger.food.king.coupons.fragment

import android.content.Context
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
import burger.food.king.coupons.activity.MainActivity
import burger.food.king.coupons.adapter.CouponAdapter
import burger.food.king.coupons.model.Coupon
import burger.food.king.coupons.model.Merchant
import burger.food.king.coupons.util.ConnectionCheck
import burger.food.king.coupons.util.Constants
import burger.food.king.coupons.util.ItemOffsetDecoration
import burger.food.king.coupons.util.OnBackPressListener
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

import java.util.ArrayList
import java.util.Calendar

/**
 * Serves as the adapter's click and favorite-click callback and as MainActivity's back-press
 * handler. The back-press registration in onCreate casts activity to MainActivity, so the host
 * must be that activity.
 */
class MerchantCouponsFragment : Fragment(), OnFavItemClick,
    OnItemClickListener, OnBackPressListener {
    /**
     * Coupons from the latest snapshot whose merchant equals the current merchant's name, in
     * snapshot order. A new list replaces it on every data change.
     */
    private var mCouponList: ArrayList<Coupon>? = null
    private var mCouponAdapter: CouponAdapter? = null
    /**
     * The same coupons with null entries inserted as custom-ad slots. It is only handed to the
     * adapter when a custom ad with a non-empty appName is configured.
     */
    private var mCouponListWithAd: ArrayList<Coupon?>? = null
    /**
     * Recreated by every loadInterstitialAds call, so after an ad closes a fresh instance replaces
     * the one that was shown.
     */
    private var mInterstitialAd: InterstitialAd? = null

    //Firebase
    private var mDatabase: DatabaseReference? = null
    /**
     * Handle returned by addValueEventListener, kept so onDestroyView can detach that same
     * listener from the coupons node.
     */
    private var mCouponsListener: ValueEventListener? = null

    //Merchant
    private var mMerchant: Merchant? = null
    private var mConCheck: ConnectionCheck? = null

    //Rate This App
    private var installDate: Long = 0
    /**
     * Whole days since install, compared against AUTO_DISABLE_POP_UP_DAYS so the rate prompt stops
     * appearing after that many days.
     */
    private var dayCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDatabase = FirebaseDatabase.getInstance().reference
        mConCheck = ConnectionCheck(activity)
        (activity!! as MainActivity).setOnBackPressListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_merchant_coupons, container, false)
    }

    /**
     * Runs after onCreateView, so view is non-null here. The merchant must be read from the
     * arguments first, because retrieveMerchantCoupons needs its name.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //Merchant
        mMerchant = arguments!!.getSerializable(Constants.MY_DATA) as Merchant

        //For Rate App
        val calendar = Calendar.getInstance()
        val currentTime = calendar.timeInMillis
        // Elapsed milliseconds since the install timestamp stored in SharedPrefs; installDate
        // holds this difference, not a date.
        installDate = currentTime - SharedPrefs.getInstallDate(activity!!)
        Log.e(TopOffersFragment.TAG, "Total Seconds $installDate")
        // Integer division by 86,400,000 ms per day truncates. For example, 200,000,000 ms gives 2
        // days, and anything under one day gives 0.
        dayCount = (installDate / (1000 * 60 * 60 * 24)).toInt()

        Log.e(TopOffersFragment.TAG, "Total Day $dayCount")

        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        view!!.findViewById<RecyclerView>(R.id.merchantCouponList).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.merchantCouponList).layoutManager = LinearLayoutManager(activity)
        // Item spacing of 5dp is converted to pixels for this device's density.
        view!!.findViewById<RecyclerView>(R.id.merchantCouponList).addItemDecoration(
            ItemOffsetDecoration(
                Utils.dpToPx(
                    activity,
                    5
                )
            )
        )

        // The ad load starts before the data request, so an interstitial may already be loaded by
        // the time a coupon is tapped.
        loadInterstitialAds()
        // Without a network no listener is attached, and nothing here retries. The list stays
        // empty until this method runs again on a new view.
        if (mConCheck!!.isNetworkAvailable()) {
            retrieveMerchantCoupons(mMerchant!!.merchantName)
        } else {
            Utils.noConnectionPopup(activity)
        }

    }

    /**
     * Hides the list and shows the shimmer placeholder until the first snapshot arrives. The whole
     * coupons node is downloaded and filtered on the device. The listener stays attached, so any
     * later change under that node reruns onDataChange, rebuilds both lists and installs a new
     * adapter.
     */
    private fun retrieveMerchantCoupons(merchantName: String) {
        view!!.findViewById<RecyclerView>(R.id.merchantCouponList).visibility = View.GONE
        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.VISIBLE

        mCouponsListener = mDatabase!!.child(Constants.COUPONS).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // A snapshot can arrive after the fragment is detached; returning here avoids
                // touching a missing activity and view.
                if (activity == null) return

                // Zero children means the node has no coupons at all. A non-empty node with none
                // for this merchant falls through instead and shows an empty list with no toast.
                if (dataSnapshot.childrenCount == 0L) {
                    view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                    view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE
                    Toast.makeText(activity!!, getString(R.string.no_offer), Toast.LENGTH_SHORT).show()
                } else {
                    mCouponList = ArrayList()
                    for (postSnapshot in dataSnapshot.children) {
                        val coupon = postSnapshot.getValue(Coupon::class.java)
                        val merchant = coupon!!.merchant
                        // Exact string equality on the merchant name; a coupon child whose value
                        // maps to null fails the non-null assertion above.
                        if (merchant == merchantName) {
                            mCouponList!!.add(coupon)
                        }
                    }
                    //For AdView
                    mCouponListWithAd = ArrayList()
                    if (Constants.CUSTOM_AD != null && Constants.CUSTOM_AD.appName.isNotEmpty()) {
                        for (i in mCouponList!!.indices) {
                            // Example: with CUSTOM_AD_POS 3 and 7 coupons the list becomes [ad,
                            // c0, c1, c2, ad, c3, c4, c5, ad, c6], size 10. An ad slot precedes
                            // coupon 0 and every third coupon after it. CUSTOM_AD_POS must be
                            // nonzero, since modulo by zero throws. No coupons gives an empty list
                            // with no ad slots.
                            if (i % Constants.CUSTOM_AD_POS == 0) {
                                mCouponListWithAd!!.add(null)
                            }
                            mCouponListWithAd!!.add(mCouponList!![i])
                        }
                        // Positions the adapter reports back refer to this ad-padded list, not to
                        // mCouponList.
                        mCouponAdapter = CouponAdapter(activity!!, mCouponListWithAd, this@MerchantCouponsFragment, this@MerchantCouponsFragment)
                    } else {
                        mCouponAdapter = CouponAdapter(activity!!, mCouponList, this@MerchantCouponsFragment, this@MerchantCouponsFragment)
                    }
                    view!!.findViewById<RecyclerView>(R.id.merchantCouponList).adapter = mCouponAdapter

                    view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                    view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE
                    view!!.findViewById<RecyclerView>(R.id.merchantCouponList).visibility = View.VISIBLE
                }
            }

            // On a cancelled read the shimmer is hidden and the list stays hidden, with no message
            // shown.
            override fun onCancelled(databaseError: DatabaseError) {
                if (activity == null) return
                view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE
            }
        })
    }

    /**
     * Every call builds a new InterstitialAd and starts a load. isLoaded later tells
     * showInterstitialAd whether it can be shown.
     */
    private fun loadInterstitialAds() {
        // 1. Use InterstitialAd(Context context);
        mInterstitialAd = InterstitialAd(activity!!)
        // 2. Use setAdUnitId(String adUnitId)

        mInterstitialAd!!.adUnitId = Constants.COUPON_INTERSTITIAL_AD_ID
        // Registering this hashed device id makes AdMob serve test ads to that device.
        val adRequest = AdRequest.Builder()
            .addTestDevice("1BEB4E3B20B5C28E31CD2AC6B00BD1B9")
            .build()
        mInterstitialAd!!.loadAd(adRequest)
    }

    override fun onResume() {
        super.onResume()
        // The shimmer restarts on every resume, even when it is already hidden after data arrived.
        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).startShimmerAnimation()
        // The flag is cleared before notifying, so the refresh happens once per change. If the
        // adapter does not exist yet, the flag is still cleared.
        if (Constants.IS_CHANGED) {
            Constants.IS_CHANGED = false
            if (mCouponAdapter != null) {
                mCouponAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onPause() {
        // The animation is stopped before super so it does not keep running while the fragment is
        // paused.
        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
        super.onPause()
    }

    override fun onDestroyView() {
        // Detaching here stops onDataChange from reaching into a destroyed view. The listener is
        // removed from the same child path it was added to.
        mCouponsListener?.let { mDatabase!!.child(Constants.COUPONS).removeEventListener(it) }
        super.onDestroyView()
    }

    override fun onItemClick(obj: Any?) {
        // obj must be a Coupon; a null ad-slot object would make the cast throw.
        showInterstitialAd(obj as Coupon)
    }

    /**
     * Toggles the coupon's favorite state in SharedPrefs and updates the tapped icon and label
     * immediately. It then asks the adapter to rebind that row at the position the adapter
     * supplied. With or without custom ads the toggle runs the same steps, and nothing happens
     * until the adapter exists.
     */
    override fun onFavItemClick(obj: Any?, favBtn: View?, favText: View?, position: Int) {
        val mCoupon = obj as Coupon
        val mImageView = favBtn as ImageView
        val mTextView = favText as TextView

        if (Constants.CUSTOM_AD != null && Constants.CUSTOM_AD.appName.isNotEmpty()) {
            // Custom Ad Shown
            if (mCouponAdapter != null) {
                // isSaved decides the direction: saved coupons are removed by id, unsaved ones are
                // added whole. A thrown exception is printed and skips the rest of that block,
                // leaving the icon and label unchanged.
                if (SharedPrefs.isSaved(activity!!, mCoupon.id)) {
                    try {
                        SharedPrefs.removeFavCoupon(activity!!, mCoupon.id)
                        mImageView.setImageResource(R.drawable.ic_favorite_border)
                        mTextView.text = getString(R.string.add_favorites)
                        mCouponAdapter!!.notifyItemChanged(position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    try {
                        SharedPrefs.addFavCoupon(activity!!, mCoupon)
                        mImageView.setImageResource(R.drawable.ic_favorite)
                        mTextView.text = getString(R.string.fav_added)
                        mCouponAdapter!!.notifyItemChanged(position)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            //Custom Ad Not Shown
            if (mCouponAdapter != null) {
                if (SharedPrefs.isSaved(activity!!, mCoupon.id)) {
                    try {
                        SharedPrefs.removeFavCoupon(activity!!, mCoupon.id)
                        mImageView.setImageResource(R.drawable.ic_favorite_border)
                        mTextView.text = getString(R.string.add_favorites)
                        mCouponAdapter!!.notifyItemChanged(position)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    try {
                        SharedPrefs.addFavCoupon(activity!!, mCoupon)
                        mImageView.setImageResource(R.drawable.ic_favorite)
                        mTextView.text = getString(R.string.fav_added)
                        mCouponAdapter!!.notifyItemChanged(position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Set even when nothing was toggled (adapter null or an exception), so the next onResume
        // calls notifyDataSetChanged regardless.
        Constants.IS_CHANGED = true
    }

    /**
     * Replaces whatever sits in fragmentContainer. commitAllowingStateLoss lets the commit proceed
     * after the activity has saved its state, for example from an ad-closed callback, though the
     * change can then be lost if that state is restored.
     */
    private fun loadFragment(fragment: Fragment, fm: FragmentManager, tag: String) {
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment, tag)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Decides what a coupon tap leads to. With MERCHANT_INTER_AD_SHOW on, COUPON_AD_COUNT rises on
     * every tap, and an ad is attempted on every COUPON_AD_SHOW-th tap; with 3, that is taps 3, 6
     * and 9. Each path ends in the same rate-or-detail step, which runs after the ad closes (once
     * a new ad load has started), when loading fails, or at once.
     */
    private fun showInterstitialAd(mCoupon: Coupon) {
        if (Constants.MERCHANT_INTER_AD_SHOW) {
            Constants.COUPON_AD_COUNT += 1
            if (Constants.COUPON_AD_COUNT % Constants.COUPON_AD_SHOW == 0) {
                // An ad that has not finished loading is skipped for this turn. The counter has
                // already advanced, so the next attempt waits a full cycle.
                if (mInterstitialAd != null && mInterstitialAd!!.isLoaded) {
                    // Show Interstitial Ads
                    mInterstitialAd!!.show()
                    // Implemented Interstitial Listener
                    mInterstitialAd!!.adListener = object : AdListener() {
                        // Called When Interstitial Ad Is Closed
                        override fun onAdClosed() {
                            //When Ad Is Closed Again Load That Ad
                            loadInterstitialAds()
                            // Rate-or-detail step. The first qualifying tap shows the dialog and
                            // clears IS_FIRST_RATE_APP_SHOW without counting. Later taps raise
                            // RATE_APP_CLICK_COUNT and show it on every RATE_APP_SHOW-th count;
                            // with 4, the dialog appears on the first tap and again on the fifth.
                            // Otherwise the detail opens. When the prompt is off or dayCount
                            // exceeds AUTO_DISABLE_POP_UP_DAYS, the detail always opens, yet the
                            // counter still rises.
                            if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.IS_FIRST_RATE_APP_SHOW) {
                                Constants.IS_FIRST_RATE_APP_SHOW = false
                                showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                            } else {
                                Constants.RATE_APP_CLICK_COUNT += 1
                                if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0) {
                                    showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                                } else {
                                    loadFragment(CouponDetailFragment.newInstance(mCoupon), activity!!.supportFragmentManager, CouponDetailFragment.TAG)
                                }
                            }
                            super.onAdClosed()
                        }

                        // Called When Interstitial Ad Is Not Loaded
                        override fun onAdFailedToLoad(errorCode: Int) {
                            // Reaching this callback runs the same rate-or-detail step, so the tap
                            // still ends on a dialog or the detail screen.
                            super.onAdFailedToLoad(errorCode)
                            if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.IS_FIRST_RATE_APP_SHOW) {
                                Constants.IS_FIRST_RATE_APP_SHOW = false
                                showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                            } else {
                                Constants.RATE_APP_CLICK_COUNT += 1
                                if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0) {
                                    showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                                } else {
                                    loadFragment(CouponDetailFragment.newInstance(mCoupon), activity!!.supportFragmentManager, CouponDetailFragment.TAG)
                                }
                            }
                        }
                    }
                } else {
                    //Interstitial Ads Not Loaded
                    if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.IS_FIRST_RATE_APP_SHOW) {
                        Constants.IS_FIRST_RATE_APP_SHOW = false
                        showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                    } else {
                        Constants.RATE_APP_CLICK_COUNT += 1
                        if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0) {
                            showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                        } else {
                            loadFragment(CouponDetailFragment.newInstance(mCoupon), activity!!.supportFragmentManager, CouponDetailFragment.TAG)
                        }
                    }
                }
            } else {
                // Not This Click's Turn For An Ad
                if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.IS_FIRST_RATE_APP_SHOW) {
                    Constants.IS_FIRST_RATE_APP_SHOW = false
                    showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                } else {
                    Constants.RATE_APP_CLICK_COUNT += 1
                    if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0) {
                        showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                    } else {
                        loadFragment(CouponDetailFragment.newInstance(mCoupon), activity!!.supportFragmentManager, CouponDetailFragment.TAG)
                    }
                }
            }
        } else {
            // With merchant interstitials off, COUPON_AD_COUNT is left untouched and only the
            // rate-or-detail step runs.
            if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.IS_FIRST_RATE_APP_SHOW) {
                Constants.IS_FIRST_RATE_APP_SHOW = false
                showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
            } else {
                Constants.RATE_APP_CLICK_COUNT += 1
                if (Constants.IS_POP_UP_ENABLED && dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0) {
                    showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                } else {
                    loadFragment(CouponDetailFragment.newInstance(mCoupon), activity!!.supportFragmentManager, CouponDetailFragment.TAG)
                }
            }
        }
    }

    /**
     * When the fragment passed in is this type, back returns to the stores list and the method
     * returns false. Any other fragment gets true, with no navigation here.
     */
    override fun onBackPress(mFragment: Fragment?): Boolean {
        if (mFragment is MerchantCouponsFragment) {
            loadFragment(StoresFragment.newInstance(), activity!!.supportFragmentManager, StoresFragment.TAG)
            return false
        }
        return true
    }

    companion object {
        val TAG = MerchantCouponsFragment::class.java.simpleName

        /**
         * The merchant travels under Constants.MY_DATA, the key onActivityCreated reads. A
         * fragment created without these arguments fails that read.
         */
        fun newInstance(mMerchant: Merchant): MerchantCouponsFragment {
            val args = Bundle()
            args.putSerializable(Constants.MY_DATA, mMerchant)
            val fragment = MerchantCouponsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Builds the rate prompt from a custom layout, with the rating bar fixed at five stars and
     * disabled so it only displays. "Rate now" opens the Play Store and dismisses without opening
     * the coupon. Cancel dismisses and opens the coupon detail, so the original tap still reaches
     * its target.
     */
    private fun showRateAppDialog(mContext: Context, dialogTitle: String, dialogMessage: String, mCoupon: Coupon) {
        val builder = AlertDialog.Builder(mContext)
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_rate_app_dialog, null)
        builder.setView(view)
        val dialog = builder.create()

        val mDialogTitle = view.findViewById<TextView>(R.id.rateText)
        mDialogTitle.text = dialogTitle
        val mDialogMessage = view.findViewById<TextView>(R.id.rateMsgText)
        mDialogMessage.text = dialogMessage
        val mRatingBar = view.findViewById<AppCompatRatingBar>(R.id.ratingBar)
        mRatingBar.isEnabled = false
        mRatingBar.rating = 5.0f
        view.findViewById<Button>(R.id.rateNowBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //Go To Play Store
                Utils.goPlayStore(context)
                dialog.dismiss()
            }
        })
        view.findViewById<ImageView>(R.id.cancelBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                loadFragment(CouponDetailFragment.newInstance(mCoupon), activity!!.supportFragmentManager, CouponDetailFragment.TAG)
            }
        })
        dialog.show()
        val window = dialog.window
        // The height comes from RATE_APP_POP_UP_HEIGHT in dp, converted to pixels. The size is set
        // after show(), once the dialog's window exists.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(context, Constants.RATE_APP_POP_UP_HEIGHT))
    }
}
