/*
 * Shows a searchable list of coupons loaded from the Firebase "coupons" node and returns the one
 * the user picks to the calling screen. onCreate sets up the list and, when the network is up,
 * calls retrieveAllCoupon. Its listener fills mCouponList and builds a SearchAdapter over it. Only
 * then does it wire the search box and the clear button, so typing before data arrives does
 * nothing. A favorite tap toggles the coupon in SharedPrefs and sets Constants.IS_CHANGED, while
 * an item tap puts the coupon in a result Intent under MY_DATA and finishes with RESULT_OK.
 */
package burger.food.king.coupons.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import burger.food.king.coupons.R
import burger.food.king.coupons.adapter.SearchAdapter
import burger.food.king.coupons.model.Coupon
import burger.food.king.coupons.util.ConnectionCheck
import burger.food.king.coupons.util.Constants
import burger.food.king.coupons.util.ItemOffsetDecoration
import burger.food.king.coupons.util.OnFavItemClick
import burger.food.king.coupons.util.OnItemClickListener
import burger.food.king.coupons.util.SharedPrefs
import burger.food.king.coupons.util.Utils

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : AppCompatActivity(), OnFavItemClick, OnItemClickListener {
    // Root reference of the Firebase database, set in onCreate before any query runs.
    private var mDatabase: DatabaseReference? = null
    // Null until the first snapshot arrives, and rebuilt from scratch on every later change of the
    // "coupons" node.
    var mCouponList: ArrayList<Coupon>? = null
    // Null until data loads, which is why the search and favorite handlers check it before use.
    var mSearchAdapter: SearchAdapter? = null
    private var mConCheck: ConnectionCheck? = null
    private var mCouponsListener: ValueEventListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        mDatabase = FirebaseDatabase.getInstance().reference
        mConCheck = ConnectionCheck(this)

        backBtn!!.setOnClickListener {
            onBackPressed()
        }

        searchList.setHasFixedSize(true)
        searchList.layoutManager = LinearLayoutManager(this)
        searchList.addItemDecoration(ItemOffsetDecoration(Utils.dpToPx(this, 5)))

        // With no network no listener is attached, so the list stays empty for the life of this
        // screen.
        if (mConCheck!!.isNetworkAvailable()) {
            retrieveAllCoupon()
        } else {
            Utils.noConnectionPopup(this)
        }

        // The banner is built in code and added to adViewLayout only when the constant flag allows
        // it.
        if (Constants.SEARCH_PAGE_BANNER_AD_SHOW) {
            val bannerAdView = AdView(this)
            bannerAdView.adSize = AdSize.SMART_BANNER
            bannerAdView.adUnitId = Constants.BANNER_AD_ID
            adViewLayout.addView(bannerAdView)
            val adRequest = AdRequest.Builder()
                    .addTestDevice("1B2D196AF78482CC517F23D85F26C2F2")
                    .build()
            bannerAdView.loadAd(adRequest)
        }
    }

    private fun retrieveAllCoupon() {
        progressBar!!.visibility = View.VISIBLE
        // addValueEventListener keeps listening until onDestroy, so onDataChange runs again on each
        // change of the node and replaces the list and adapter each time.
        mCouponsListener = mDatabase!!.child(Constants.COUPONS).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // An empty node hides the spinner and shows a toast, and any earlier list and
                // adapter stay in place.
                if (dataSnapshot.childrenCount == 0L) {
                    progressBar!!.visibility = View.GONE
                    Toast.makeText(this@SearchActivity, getString(R.string.no_coupon), Toast.LENGTH_SHORT).show()
                    return
                }

                mCouponList = ArrayList()

                for (child in dataSnapshot.children) {
                    val coupon = child.getValue(Coupon::class.java)
                    // Each child must map to a Coupon, and a child that yields null throws here.
                    mCouponList!!.add(coupon!!)
                }

                // The same list instance is passed as both list arguments.
                mSearchAdapter = SearchAdapter(this@SearchActivity, mCouponList!!,
                        mCouponList!!, this@SearchActivity, this@SearchActivity)
                searchList.adapter = mSearchAdapter

                searchText.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Trim whitespace from both ends of the query, where any char at or
                        // below ' ' counts as blank, so an all-blank query skips this branch.
                        if (s.toString().trim { it <= ' ' }.isNotEmpty()){
                            if (mSearchAdapter != null) {
                                // The filter receives the untrimmed text s.
                                mSearchAdapter!!.filter.filter(s.toString())
                            }
                        }

                        // This call runs on every change, empty text included, so clearing the box
                        // passes an empty string to the filter.
                        if (mSearchAdapter != null) {
                            mSearchAdapter!!.filter.filter(s.toString())
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun afterTextChanged(s: Editable?) {
                        // The clear button shows only when there is text and no load is in
                        // progress, and empty text hides both the button and the spinner.
                        if (s!!.isNotEmpty()) {
                            if (progressBar.visibility != View.VISIBLE) {
                                search_close.visibility = View.VISIBLE
                            }
                        } else {
                            search_close!!.visibility = View.GONE
                            progressBar.visibility = View.GONE
                        }
                    }

                })

                search_close!!.setOnClickListener {
                    if (searchText!!.text.isNotEmpty()) {
                        // Setting null text fires the watcher, which then hides the clear button.
                        searchText!!.setText(null)
                    }
                }

                // The spinner hides only after the adapter and listeners are in place.
                progressBar!!.visibility = View.GONE
            }

            // On a failed or denied read the spinner just hides, with no message, and the list
            // stays as it was.
            override fun onCancelled(databaseError: DatabaseError) {
                progressBar!!.visibility = View.GONE
            }
        })
    }

    // Finishes without setting a result, so the caller gets RESULT_CANCELED, and the zero
    // transition removes the exit animation.
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        mCouponsListener?.let { mDatabase!!.child(Constants.COUPONS).removeEventListener(it) }
        super.onDestroy()
    }

    // Toggles favorite state: a saved coupon is removed and its row shows the border icon and "Add
    // to favorites", otherwise it is saved and shows the filled icon and "Added". Both branches of
    // the CUSTOM_AD check run the same steps, and nothing is toggled while the adapter is still
    // null.
    override fun onFavItemClick(obj: Any?, favBtn: View?, favText: View?, position: Int) {
        // These casts throw ClassCastException if the adapter passes any other types.
        val coupon = obj as Coupon
        val btn = favBtn as ImageView
        val text = favText as TextView

        if (Constants.CUSTOM_AD != null && Constants.CUSTOM_AD!!.appName.isNotEmpty()) {
            if (mSearchAdapter != null) {
                if (SharedPrefs.isSaved(this, coupon.id)) {
                    try {
                        SharedPrefs.removeFavCoupon(this, coupon.id)
                        btn.setImageResource(R.drawable.ic_favorite_border)
                        text.text = "Add to favorites"
                        // notifyItemChanged rebinds the row so that it reflects the new saved
                        // state.
                        mSearchAdapter!!.notifyItemChanged(position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    try {
                        SharedPrefs.addFavCoupon(this, coupon)
                        btn.setImageResource(R.drawable.ic_favorite)
                        text.text = "Added"
                        mSearchAdapter!!.notifyItemChanged(position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        } else {
            if (mSearchAdapter != null) {
                if (SharedPrefs.isSaved(this, coupon.id)) {
                    try {
                        SharedPrefs.removeFavCoupon(this, coupon.id)
                        btn.setImageResource(R.drawable.ic_favorite_border)
                        text.text = "Add to favorites"
                        mSearchAdapter!!.notifyItemChanged(position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    try {
                        SharedPrefs.addFavCoupon(this, coupon)
                        btn.setImageResource(R.drawable.ic_favorite)
                        text.text = "Added"
                        mSearchAdapter!!.notifyItemChanged(position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
        // Set on every call, even when the adapter was null and nothing changed.
        Constants.IS_CHANGED = true
    }

    override fun onItemClick(obj: Any?) {
        val coupon = obj as Coupon
        val returnIntent = Intent()
        // putExtra needs Coupon to be Serializable or Parcelable, and the caller reads it back
        // under this key.
        returnIntent.putExtra(Constants.MY_DATA, coupon)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
        overridePendingTransition(0, 0)
    }
}
