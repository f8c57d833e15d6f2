/*
 * Lets the user pick store, category and coupon-type filters and hands the picks back to the
 * calling screen. onCreate sets up three vertical lists and loads the selections saved last time
 * from SharedPrefs. retrieveFilters then reads the "filter" node from Firebase and builds one
 * adapter for each non-empty list, pre-checking rows from those saved selections. The apply button
 * copies each adapter's current selection, saves it and puts it in the result Intent under its own
 * key. Lists whose adapter was never built are neither saved nor returned, and both close and back
 * finish with the same slide animation.
 */
package burger.food.king.coupons.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import burger.food.king.coupons.R
import burger.food.king.coupons.adapter.FilterCategoryAdapter
import burger.food.king.coupons.adapter.FilterCouponAdapter
import burger.food.king.coupons.adapter.FilterStoreAdapter
import burger.food.king.coupons.model.Filter
import burger.food.king.coupons.util.ConnectionCheck
import burger.food.king.coupons.util.Constants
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

import kotlinx.android.synthetic.main.activity_filter.*

class FilterActivity : AppCompatActivity() {

	private var mDatabase: DatabaseReference? = null
	private var mConCheck: ConnectionCheck? = null
	private var mFiltersListener: ValueEventListener? = null

	private var mStoreAdapter: FilterStoreAdapter? = null
	private var mCategoryAdapter: FilterCategoryAdapter? = null
	private var mCouponAdapter: FilterCouponAdapter? = null

	// The prev lists are only read to pre-check adapter rows, while the selected lists are filled
	// only when apply is pressed.
	private var prevSelectedStores = ArrayList<String>()
	private var selectedStores = ArrayList<String>()
	private var prevSelectedCategories = ArrayList<String>()
	private var selectedCategories = ArrayList<String>()
	private var prevSelectedCoupons = ArrayList<String>()
	private var selectedCoupons = ArrayList<String>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_filter)

		mDatabase = FirebaseDatabase.getInstance().reference
		mConCheck = ConnectionCheck(this)

		storeList.setHasFixedSize(true)
		storeList.layoutManager = LinearLayoutManager(this)
		storeList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

		categoryList.setHasFixedSize(true)
		categoryList.layoutManager = LinearLayoutManager(this)
		categoryList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

		couponList.setHasFixedSize(true)
		couponList.layoutManager = LinearLayoutManager(this)
		couponList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

		// All three loads share one try, so if an earlier getter throws, the later prev lists stay
		// empty and that section starts with nothing checked.
		try {
			prevSelectedStores = SharedPrefs.getFilteredStores(this)!!
			prevSelectedCategories = SharedPrefs.getFilteredCategories(this)!!
			prevSelectedCoupons = SharedPrefs.getFilteredCoupons(this)!!
		} catch (e: Exception) {
			e.printStackTrace()
		}

		retrieveFilters()

		applyBtn.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				val returnIntent = Intent()
				// A null adapter means that section had no data or never loaded, so its key is
				// left out of the result and its saved value is not overwritten.
				if (mStoreAdapter != null) {
					// Clearing first makes the saved list match the adapter's selection exactly
					// instead of adding to earlier contents.
					selectedStores.clear()
					selectedStores.addAll(mStoreAdapter!!.getSelectedStores())
					SharedPrefs.saveFilteredStores(this@FilterActivity, selectedStores)

					returnIntent.putStringArrayListExtra(Constants.FILTER_STORES, selectedStores)
				}
				if (mCategoryAdapter != null) {
					selectedCategories.clear()
					selectedCategories.addAll(mCategoryAdapter!!.getSelectedCategories())
					SharedPrefs.saveFilteredCategories(this@FilterActivity, selectedCategories)

					returnIntent.putStringArrayListExtra(Constants.FILTER_CATEGORIES, selectedCategories)
				}
				if (mCouponAdapter != null) {
					selectedCoupons.clear()
					selectedCoupons.addAll(mCouponAdapter!!.getSelectedCoupons())
					SharedPrefs.saveFilteredCoupons(this@FilterActivity, selectedCoupons)

					returnIntent.putStringArrayListExtra(Constants.FILTER_COUPONS, selectedCoupons)
				}
				// RESULT_OK is sent even when no adapter exists, in which case the Intent carries
				// no filter extras at all.
				setResult(Activity.RESULT_OK, returnIntent)
				finish()
				overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out)
			}
		})

		closeBtn.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				onBackPressed()
			}
		})

		// AdMob
		if (Constants.FILTER_PAGE_BANNER_AD_SHOW) {
			val adView = AdView(this)
			adView.adSize = AdSize.SMART_BANNER
			adView.adUnitId = Constants.BANNER_AD_ID
			adViewLayout.addView(adView)
			// addTestDevice asks for test ads on the one listed device, while other devices get
			// normal requests for BANNER_AD_ID.
			val adRequest = AdRequest.Builder().addTestDevice("1B2D196AF78482CC517F23D85F26C2F2").build()
			adView.loadAd(adRequest)
		}

	}

	private fun retrieveFilters() {
		// Without a network the database is never queried and only a popup is shown, so the lists
		// stay empty while apply remains visible and returns an empty OK result.
		if (mConCheck!!.isNetworkAvailable) {
			// addValueEventListener keeps listening until onDestroy, so every later change to
			// "filter" runs onDataChange again and builds new adapters from the prev lists, dropping
			// any unsaved checks.
			mFiltersListener = mDatabase!!.child(Constants.FILTERS).addValueEventListener(object : ValueEventListener {
				override fun onDataChange(dataSnapshot: DataSnapshot) {
					// An empty node hides every heading and the apply button, leaving close or
					// back as the only way out.
					if (dataSnapshot.childrenCount == 0L) {
						Toast.makeText(this@FilterActivity, "No data found", Toast.LENGTH_SHORT).show()
						tvStores.visibility = View.GONE
						tvCategory.visibility = View.GONE
						tvCoupons.visibility = View.GONE

						applyBtn.visibility = View.GONE
					} else {
						// An exception while parsing or building adapters is only printed, so
						// sections handled before it stay shown and later ones get no adapter.
						try {
							val model = dataSnapshot.getValue(Filter::class.java)

							val stores = model!!.stores
							// A null or empty list hides just its own heading and list; for
							// example, no stores still lets categories and coupon types show.
							if (stores != null && stores.isNotEmpty()) {
								mStoreAdapter = FilterStoreAdapter(this@FilterActivity, stores, prevSelectedStores)
								storeList.adapter = mStoreAdapter
							} else {
								tvStores.visibility = View.GONE
								storeList.visibility = View.GONE
							}

							val categories = model.categories
							if (categories != null && categories.isNotEmpty()) {
								mCategoryAdapter = FilterCategoryAdapter(this@FilterActivity, categories, prevSelectedCategories)
								categoryList.adapter = mCategoryAdapter
							} else {
								tvCategory.visibility = View.GONE
								categoryList.visibility = View.GONE
							}

							val couponTypes = model.couponTypes
							if (couponTypes != null && couponTypes.isNotEmpty()) {
								mCouponAdapter = FilterCouponAdapter(this@FilterActivity, couponTypes, prevSelectedCoupons)
								couponList.adapter = mCouponAdapter
							} else {
								tvCoupons.visibility = View.GONE
								couponList.visibility = View.GONE
							}
						} catch (e: Exception) {
							e.printStackTrace()
						}

					}
				}

				override fun onCancelled(databaseError: DatabaseError) {
				}
			})
		} else
			Utils.noConnectionPopup(this)
	}

	// Back never calls setResult, so the caller gets RESULT_CANCELED and the saved filters stay as
	// they were.
	override fun onBackPressed() {
		finish()
		overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out)
	}

	override fun onDestroy() {
		mFiltersListener?.let { mDatabase!!.child(Constants.FILTERS).removeEventListener(it) }
		super.onDestroy()
	}
}
