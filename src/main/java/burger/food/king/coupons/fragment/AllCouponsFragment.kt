/*
 * Shows the coupons stored under the Firebase Realtime Database node Constants.COUPONS in a
 * RecyclerView, narrowed by store, category and coupon-type filter lists kept in SharedPrefs.
 * onActivityCreated sets up the list, reads the filters and preloads an interstitial ad, then
 * calls retrieveAllCoupon if the network is up. That method's listener rebuilds the adapter on
 * every data change and can add null slots for a custom ad. onResume reacts to two global flags in
 * Constants: IS_CHANGED refreshes rows after favourite changes, and IS_FILTERED rereads the
 * filters and queries again. A coupon tap may first pass through a counted interstitial and a
 * rate-app prompt before CouponDetailFragment replaces the container.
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
 * The fragment handles both adapter callbacks itself, so it is passed twice to each CouponAdapter
 * it builds.
 */
class AllCouponsFragment : Fragment(), OnFavItemClick, OnItemClickListener
{
    // Stays null until the first data snapshot arrives, which is why onResume and onFavItemClick
    // check it before use.
    private var mCouponAdapter: CouponAdapter? = null
    // Coupons that passed the filters, kept in the order of the database children.
    private var mCouponList: ArrayList<Coupon>? = null
    // The same coupons with null entries where the custom ad goes; built only when
    // Constants.CUSTOM_AD has a non-empty appName.
    private var mCouponsWithAd: ArrayList<Coupon?>? = null
    private var mDatabase: DatabaseReference? = null
    // Kept so the same listener can be detached before subscribing again and when the view is
    // destroyed.
    private var mCouponsListener: ValueEventListener? = null
    private var mConCheck: ConnectionCheck? = null

    private var mInterstitialAd: InterstitialAd? = null

    // Holds the milliseconds elapsed since the stored install time, not the install time itself.
    private var installDate: Long = 0
    // Whole days since install; rate prompts appear only while this is at most
    // Constants.AUTO_DISABLE_POP_UP_DAYS.
    private var dayCount = 0

    // An empty list places no limit on its field; the three lists are matched against merchant,
    // category and couponType.
    private var filteredStores = ArrayList<String>()
    private var filteredCategories = ArrayList<String>()
    private var filteredCoupons = ArrayList<String>()

    companion object
    {
        val TAG: String = AllCouponsFragment::class.java.simpleName

        // The arguments bundle is empty, so the fragment takes no parameters.
        fun newInstance(): AllCouponsFragment
        {
            val args = Bundle()
            val fragment = AllCouponsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        mDatabase = FirebaseDatabase.getInstance().reference
        mConCheck = ConnectionCheck(activity)
        // All three stored filters are reset to empty lists on every creation, so a new instance
        // starts by showing every coupon.
        SharedPrefs.saveFilteredStores(activity!!, ArrayList())
        SharedPrefs.saveFilteredCategories(activity!!, ArrayList())
        SharedPrefs.saveFilteredCoupons(activity!!, ArrayList())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_all_coupons, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)

        val currentDate = Calendar.getInstance().timeInMillis
        installDate = currentDate - SharedPrefs.getInstallDate(activity!!)

        Log.e(TopOffersFragment.TAG, "Total Seconds " + installDate)
        // Integer division truncates to whole days; for example, 200,000,000 ms / 86,400,000 gives
        // 2.
        dayCount = (installDate / (1000 * 60 * 60 * 24)).toInt()
        Log.e(TopOffersFragment.TAG, "Total Day " + dayCount)

        view!!.findViewById<RecyclerView>(R.id.allCouponListView).setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.allCouponListView).layoutManager = mLayoutManager
        // Item spacing of 5 dp, converted to pixels.
        view!!.findViewById<RecyclerView>(R.id.allCouponListView).addItemDecoration(ItemOffsetDecoration(Utils.dpToPx(activity, 5)))

        // If a read throws, any list not yet read keeps its previous value.
        try
        {
            filteredStores = SharedPrefs.getFilteredStores(activity!!)!!
            filteredCategories = SharedPrefs.getFilteredCategories(activity!!)!!
            filteredCoupons = SharedPrefs.getFilteredCoupons(activity!!)!!
        } catch (e: Exception)
        {
            e.printStackTrace()
        }

        // Loaded here so the ad may be ready by the first coupon tap.
        loadInterstitialAds()

        // When offline, only a popup is shown and nothing is loaded; a later IS_FILTERED reload in
        // onResume calls retrieveAllCoupon again.
        if (mConCheck!!.isNetworkAvailable)
        {
            retrieveAllCoupon()
        } else
        {
            Utils.noConnectionPopup(activity)
        }
    }

    private fun retrieveAllCoupon()
    {
        // The list stays hidden behind the shimmer placeholder until the first snapshot or
        // cancellation.
        view!!.findViewById<RecyclerView>(R.id.allCouponListView).visibility = View.GONE
        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.VISIBLE
        // Detaching the previous listener first stops repeated calls, such as after a filter
        // change, from leaving several listeners that each rebuild the list.
        mCouponsListener?.let { mDatabase!!.child(Constants.COUPONS).removeEventListener(it) }
        // addValueEventListener delivers the current data once and then again on every change
        // under the node; each delivery rebuilds the whole list from scratch.
        mCouponsListener = mDatabase!!.child(Constants.COUPONS).addValueEventListener(object : ValueEventListener
        {
            override fun onDataChange(dataSnapshot: DataSnapshot)
            {
                // The callback can arrive after the fragment has been detached; in that case
                // nothing is touched.
                if (activity == null)
                {
                    return
                }
                // For an empty node the shimmer is hidden and a toast is shown, but the list stays
                // hidden and any earlier adapter is kept.
                if (dataSnapshot.childrenCount == 0L)
                {
                    view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                    view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE
                    Toast.makeText(activity, getString(R.string.no_coupon), Toast.LENGTH_SHORT).show()
                    return
                }
                mCouponList = ArrayList()
                for (snapshot in dataSnapshot.children)
                {
                    val request = snapshot.getValue(Coupon::class.java)
                    // Filtering applies only when at least one list is non-empty. Each non-empty
                    // list must match when two or three are set, and a single set list is checked
                    // by the last branch.
                    if (filteredStores.isNotEmpty() or filteredCategories.isNotEmpty() or filteredCoupons.isNotEmpty())
                    {
                        // All three lists are set, so merchant, couponType and category must all
                        // be listed.
                        if (filteredStores.isNotEmpty() and filteredCoupons.isNotEmpty() and filteredCategories.isNotEmpty())
                        {
                            if (filteredStores.contains(request!!.merchant) and filteredCoupons.contains(request.couponType) and filteredCategories.contains(request.category))
                            {
                                mCouponList!!.add(request)
                            }
                        } else
                        {
                            // Stores and coupon types are set and categories are empty, so both
                            // set fields must match.
                            if (filteredStores.isNotEmpty() and filteredCoupons.isNotEmpty())
                            {
                                if (filteredStores.contains(request!!.merchant) and filteredCoupons.contains(request.couponType))
                                {
                                    mCouponList!!.add(request)
                                }
                            } else
                            {
                                // Stores and categories are set and coupon types are empty.
                                if (filteredStores.isNotEmpty() and filteredCategories.isNotEmpty())
                                {
                                    if (filteredStores.contains(request!!.merchant) and filteredCategories.contains(request.category))
                                    {
                                        mCouponList!!.add(request)
                                    }
                                } else
                                {
                                    // Categories and coupon types are set and stores are empty.
                                    if (filteredCategories.isNotEmpty() and filteredCoupons.isNotEmpty())
                                    {
                                        if (filteredCoupons.contains(request!!.couponType) and filteredCategories.contains(request.category))
                                        {
                                            mCouponList!!.add(request)
                                        }
                                    } else
                                    {
                                        // Reached only when exactly one list is non-empty. Because
                                        // empty lists contain nothing, the OR reduces to matching
                                        // that one list; for example, with stores ["X"] only, a
                                        // coupon is kept exactly when merchant is "X".
                                        if (filteredStores.contains(request!!.merchant) or filteredCoupons.contains(request.couponType) or filteredCategories.contains(request.category))
                                        {
                                            mCouponList!!.add(request)
                                        }
                                    }
                                }
                            }
                        }
                    } else
                    {
                        // With no filters set, every coupon is added.
                        mCouponList!!.add(request)
                    }
                }

                // An empty result after filtering shows the empty message instead of the list.
                if (mCouponList!!.isEmpty())
                {
                    view!!.findViewById<RecyclerView>(R.id.allCouponListView).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.empty_msg).visibility = View.VISIBLE
                } else
                {
                    view!!.findViewById<RecyclerView>(R.id.allCouponListView).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.empty_msg).visibility = View.GONE
                }

                mCouponsWithAd = ArrayList()
                if (Constants.CUSTOM_AD != null && Constants.CUSTOM_AD!!.appName.isNotEmpty())
                {
                    // Example: with CUSTOM_AD_POS of 3 and 7 coupons, nulls go before indices 0, 3
                    // and 6, giving null,c0,c1,c2,null,c3,c4,c5,null,c6, which is 10 entries, so
                    // the first row is always the ad slot.
                    for (i in 0 until mCouponList!!.size)
                    {
                        // null entries mark the slots where the custom ad is shown
                        if (i % Constants.CUSTOM_AD_POS == 0)
                        {
                            mCouponsWithAd!!.add(null)
                        }
                        mCouponsWithAd!!.add(mCouponList!![i])
                    }
                    // A new adapter is created for every snapshot and set on the RecyclerView
                    // below.
                    mCouponAdapter = CouponAdapter(activity!!, mCouponsWithAd, this@AllCouponsFragment, this@AllCouponsFragment)
                } else
                {
                    mCouponAdapter = CouponAdapter(activity!!, mCouponList, this@AllCouponsFragment, this@AllCouponsFragment)
                }

                view!!.findViewById<RecyclerView>(R.id.allCouponListView).adapter = mCouponAdapter

                view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE
            }

            // On cancellation only the shimmer is removed; the list stays hidden.
            override fun onCancelled(databaseError: DatabaseError)
            {
                if (activity == null)
                {
                    return
                }
                view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
                view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE
            }
        })
    }

    // Each call creates a new InterstitialAd and starts loading it, replacing the reference to any
    // earlier instance.
    private fun loadInterstitialAds()
    {
        mInterstitialAd = InterstitialAd(activity!!)
        mInterstitialAd!!.adUnitId = Constants.COUPON_INTERSTITIAL_AD_ID
        val adRequest = AdRequest.Builder().addTestDevice("1BEB4E3B20B5C28E31CD2AC6B00BD1B9").build()
        mInterstitialAd!!.loadAd(adRequest)
    }

    override fun onResume()
    {
        super.onResume()
        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).startShimmerAnimation()
        // The flag is cleared before the refresh so the refresh runs once per change;
        // onFavItemClick sets it.
        if (Constants.IS_CHANGED)
        {
            Constants.IS_CHANGED = false
            if (mCouponAdapter != null)
            {
                mCouponAdapter!!.notifyDataSetChanged()
            }
        }

        // IS_FILTERED is set outside this class; when set, the saved filters are read again and
        // the query is restarted.
        if (Constants.IS_FILTERED)
        {
            Constants.IS_FILTERED = false
            try
            {
                filteredStores = SharedPrefs.getFilteredStores(activity!!)!!
                filteredCategories = SharedPrefs.getFilteredCategories(activity!!)!!
                filteredCoupons = SharedPrefs.getFilteredCoupons(activity!!)!!
            } catch (e: Exception)
            {
                e.printStackTrace()
            }

            retrieveAllCoupon()
        }
    }

    // Stops the shimmer while the fragment is not in the foreground; onResume starts it again.
    override fun onPause()
    {
        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmerAnimation()
        super.onPause()
    }

    // Detaching here keeps Firebase from calling back into a view that no longer exists.
    override fun onDestroyView()
    {
        mCouponsListener?.let { mDatabase!!.child(Constants.COUPONS).removeEventListener(it) }
        super.onDestroyView()
    }

    // Toggles the tapped coupon's saved state in SharedPrefs, updates its heart icon and label
    // directly, and then asks the adapter to rebind that row.
    override fun onFavItemClick(item: Any?, favBtn: View?, favText: View?, position: Int)
    {
        val mCoupon = item as Coupon
        val isFavBtn = favBtn as ImageView
        val isFavText = favText as TextView
        if (mCouponAdapter != null)
        {
            // The current saved state, looked up by coupon id, decides whether this tap removes or
            // adds.
            if (SharedPrefs.isSaved(activity!!, mCoupon.id))
            {
                try
                {
                    SharedPrefs.removeFavCoupon(activity!!, mCoupon.id)
                    isFavBtn.setImageResource(R.drawable.ic_favorite_border)
                    isFavText.text = "Add to favorites"
                    mCouponAdapter!!.notifyItemChanged(position)
                } catch (e: Exception)
                {
                    e.printStackTrace()
                }
            } else
            {
                try
                {
                    SharedPrefs.addFavCoupon(activity!!, mCoupon)
                    isFavBtn.setImageResource(R.drawable.ic_favorite)
                    isFavText.text = "Added"
                    mCouponAdapter!!.notifyItemChanged(position)
                } catch (e: Exception)
                {
                    e.printStackTrace()
                }
            }
        }
        // Set even when there is no adapter yet, so the next onResume refreshes the rows.
        Constants.IS_CHANGED = true
    }

    override fun onItemClick(item: Any?)
    {
        val mCoupon = item as Coupon
        showInterstitialAd(mCoupon)
    }

    // commitAllowingStateLoss does not throw if the activity state has already been saved, which
    // matters because this runs from ad and dialog callbacks.
    private fun loadFragment(fragment: Fragment, fm: FragmentManager, tag: String)
    {
        val ft = fm.beginTransaction()
        ft.replace(R.id.fragmentContainer, fragment, tag)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft.commitAllowingStateLoss()
    }

    // Decides what a coupon tap leads to: possibly an interstitial, then the same rate-prompt
    // logic used below, and finally CouponDetailFragment.
    private fun showInterstitialAd(mCoupon: Coupon)
    {
        if (Constants.COUPON_INTER_AD_SHOW)
        {
            // Counted only while interstitials are enabled; for example, with COUPON_AD_SHOW of 3,
            // taps 3, 6 and 9 try to show an ad.
            Constants.COUPON_AD_COUNT++
            if (Constants.COUPON_AD_COUNT % Constants.COUPON_AD_SHOW == 0)
            {
                // If the ad is not loaded, control falls through to the no-ad path below, with the
                // counter already advanced.
                if (mInterstitialAd != null && mInterstitialAd!!.isLoaded)
                {
                    mInterstitialAd!!.show()
                    // What follows the ad is decided in these callbacks, and the return below
                    // keeps the no-ad path from also running.
                    mInterstitialAd!!.adListener = object : AdListener()
                    {
                        override fun onAdClosed()
                        {
                            // Loads a fresh ad so the next qualifying tap has one ready.
                            loadInterstitialAds()

                            // The first eligible tap shows the rate prompt instead of the details;
                            // clearing IS_FIRST_RATE_APP_SHOW keeps this branch from running again
                            // while the flag stays false.
                            if (Constants.IS_POP_UP_ENABLED && (dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS) && Constants.IS_FIRST_RATE_APP_SHOW)
                            {
                                Constants.IS_FIRST_RATE_APP_SHOW = false
                                showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                            } else
                            {
                                // After the first prompt, the dialog appears on every
                                // RATE_APP_SHOW-th tap; for example, with 4, taps 4, 8 and 12 show
                                // it and all other taps open the details.
                                Constants.RATE_APP_CLICK_COUNT++
                                if (Constants.IS_POP_UP_ENABLED && (dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS) && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0)
                                {
                                    showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                                } else
                                {
                                    val fragment = CouponDetailFragment.newInstance(mCoupon)
                                    val fm = activity!!.supportFragmentManager
                                    loadFragment(fragment, fm, CouponDetailFragment.TAG)
                                }
                            }
                            super.onAdClosed()
                        }

                        // If the ad fails, the same rate-or-details decision is made so the tap
                        // still leads somewhere.
                        override fun onAdFailedToLoad(errorCode: Int)
                        {
                            super.onAdFailedToLoad(errorCode)

                            if (Constants.IS_POP_UP_ENABLED && (dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS) && Constants.IS_FIRST_RATE_APP_SHOW)
                            {
                                Constants.IS_FIRST_RATE_APP_SHOW = false
                                showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                            } else
                            {
                                Constants.RATE_APP_CLICK_COUNT++
                                if (Constants.IS_POP_UP_ENABLED && (dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS) && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0)
                                {
                                    showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
                                } else
                                {
                                    val fragment = CouponDetailFragment.newInstance(mCoupon)
                                    val fm = activity!!.supportFragmentManager
                                    loadFragment(fragment, fm, CouponDetailFragment.TAG)
                                }
                            }
                        }
                    }
                    return
                }
            }
        }

        // Path taken when no ad is shown; it applies the same first-prompt and every-Nth-prompt
        // rules.
        if (Constants.IS_POP_UP_ENABLED && (dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS) && Constants.IS_FIRST_RATE_APP_SHOW)
        {
            Constants.IS_FIRST_RATE_APP_SHOW = false
            showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
        } else
        {
            Constants.RATE_APP_CLICK_COUNT++
            if (Constants.IS_POP_UP_ENABLED && (dayCount <= Constants.AUTO_DISABLE_POP_UP_DAYS) && Constants.RATE_APP_CLICK_COUNT % Constants.RATE_APP_SHOW == 0)
            {
                showRateAppDialog(activity!!, getString(R.string.rate_app_popup_title), Constants.RATE_APP_TEXT, mCoupon)
            } else
            {
                val fragment = CouponDetailFragment.newInstance(mCoupon)
                val fm = activity!!.supportFragmentManager
                loadFragment(fragment, fm, CouponDetailFragment.TAG)
            }
        }
    }

    // Builds a custom rating dialog whose title and message come from the caller. Cancelling
    // continues to the coupon details, while rating sends the user to the store.
    private fun showRateAppDialog(mContext: Context, dialogTitle: String, dialogMessage: String, mCoupon: Coupon?)
    {
        val alertDialogBuilder = AlertDialog.Builder(mContext)
        val layout = LayoutInflater.from(mContext).inflate(R.layout.layout_rate_app_dialog, null)
        alertDialogBuilder.setView(layout)
        val show = alertDialogBuilder.create()

        val rateText = layout.findViewById<TextView>(R.id.rateText)
        rateText.text = dialogTitle

        val rateMsgText = layout.findViewById<TextView>(R.id.rateMsgText)
        rateMsgText.text = dialogMessage

        val rateBar = layout.findViewById<AppCompatRatingBar>(R.id.ratingBar)
        // Disabled and set to five stars, so the bar is only a picture and takes no input.
        rateBar.isEnabled = false
        rateBar.rating = 5F

        layout.findViewById<Button>(R.id.rateNowBtn).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // Rating opens the store and closes the dialog without opening the coupon details.
                Utils.goPlayStore(context)
                show.dismiss()
            }
        })

        layout.findViewById<ImageView>(R.id.cancelBtn).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // Cancelling continues to the coupon the user tapped.
                show.dismiss()
                val fragment = CouponDetailFragment.newInstance(mCoupon)
                val fm = activity!!.supportFragmentManager
                loadFragment(fragment, fm, CouponDetailFragment.TAG)
            }
        })

        show.show()

        // The height comes from Constants.RATE_APP_POP_UP_HEIGHT in dp, and the size is set after
        // show() on the dialog's window.
        show.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(context, Constants.RATE_APP_POP_UP_HEIGHT))
    }
}
