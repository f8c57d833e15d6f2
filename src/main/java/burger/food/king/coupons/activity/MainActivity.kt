/*
 * Hosts the app's main screen: a navigation drawer, a row of radio buttons and one fragment
 * container, with each coupon screen swapped into the container by tag. Drawer items and radio
 * buttons both lead to the same show*Fragment helpers, and most drawer actions just check a radio
 * button or defer a helper call. At startup it loads remote settings from the Firebase "settings"
 * node into Constants, schedules a reminder alarm, adds a banner ad and clears the saved filter
 * lists. Back presses are offered first to the current fragment through a registered
 * OnBackPressListener, then fall back to Top Offers and finally to a rating dialog.
 */
package burger.food.king.coupons.activity

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatRatingBar
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import burger.food.king.coupons.AlarmReceiver
import burger.food.king.coupons.R
import burger.food.king.coupons.fragment.AllCouponsFragment
import burger.food.king.coupons.fragment.CouponDetailFragment
import burger.food.king.coupons.fragment.FavoritesFragment
import burger.food.king.coupons.fragment.MoreAppsFragment
import burger.food.king.coupons.fragment.PrivacyPolicyFragment
import burger.food.king.coupons.fragment.StoresFragment
import burger.food.king.coupons.fragment.TopOffersFragment
import burger.food.king.coupons.model.Coupon
import burger.food.king.coupons.model.Settings
import burger.food.king.coupons.util.ConnectionCheck
import burger.food.king.coupons.util.Constants
import burger.food.king.coupons.util.OnBackPressListener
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

import kotlinx.android.synthetic.main.activity_main.*

import java.util.Calendar

/**
 * Main activity which holds Drawer Layout and Fragment Holder
 *
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in onCreate before retrieveSettings, which dereferences it with !!.
     */
    private var mConCheck: ConnectionCheck? = null
    private var myCalendar: Calendar? = null

    /**
     * Root reference of the Firebase database; retrieveSettings reads its "settings" child.
     */
    private var mDatabase: DatabaseReference? = null
    private var mSettingsListener: ValueEventListener? = null
    /**
     * Set to supportFragmentManager in onCreate; every fragment helper assumes it is non-null.
     */
    private var fragmentManager: FragmentManager? = null

    /**
     * Cached fragment instances, refreshed from the manager by tag each time the matching
     * show*Fragment runs.
     */
    private var mTopOffersFragment: TopOffersFragment? = null
    private var mAllCouponsFragment: AllCouponsFragment? = null
    private var mStoresFragment: StoresFragment? = null
    private var mMoreAppsFragment: MoreAppsFragment? = null
    private var mPrivacyPolicyFragment: PrivacyPolicyFragment? = null
    private var mFavoritesFragment: FavoritesFragment? = null

    /**
     * Registered by fragments through setOnBackPressListener; when null, onBackPressed uses its
     * default path.
     */
    private var mOnBackPressListener: OnBackPressListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val toggle = ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        // Drawer selections go to onNavigationItemSelected below.
        nav_view.setNavigationItemSelectedListener(this)

        // Must be assigned before the show*Fragment calls further down, which use it with !!.
        fragmentManager = supportFragmentManager

        mDatabase = FirebaseDatabase.getInstance().reference
        mConCheck = ConnectionCheck(this)
        // Runs asynchronously, so the Constants it fills are not yet set when the rest of onCreate
        // continues.
        retrieveSettings()

        val headerView = nav_view.getHeaderView(0)
        headerView.findViewById<ImageView>(R.id.menuHeaderImg).setImageResource(R.drawable.menu_header_img)

        // Request code ACTIVITY_RESULT_CODE_SEARCH is matched in onActivityResult, which opens the
        // returned coupon's detail screen.
        etSearch.setOnClickListener(SearchClickListener(this))
        filterBtn.setOnClickListener {
            val intent = Intent(this, FilterActivity::class.java)
            // Request code ACTIVITY_RESULT_CODE is matched in onActivityResult to set
            // Constants.IS_FILTERED.
            startActivityForResult(intent, Constants.ACTIVITY_RESULT_CODE)
            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out)
        }

        // The menuGroup listener is installed only further down, so checking a button here does
        // not load a fragment by itself; each branch calls its show helper explicitly.
        if (intent.getBooleanExtra(Constants.MY_DATA, false)) {
            moreAppsBtn.isChecked = true
            showMoreAppsFragment()

            // Deferred 100 ms so the horizontal menu scrolls after the check change has been
            // applied, bringing the More Apps button into view.
            topMenuLayout.postDelayed({
                topMenuLayout.fullScroll(View.FOCUS_RIGHT)
            }, 100)
        } else {
            topOffersBtn.isChecked = true
            showTopOffersFragment()
        }

        val adView = AdView(this)
        adView.setAdSize(AdSize.SMART_BANNER)
        adView.adUnitId = Constants.BANNER_AD_ID
        adViewLayout.addView(adView)

        val adRequestBuilder = AdRequest.Builder()
        adRequestBuilder.addTestDevice("1B2D196AF78482CC517F23D85F26C2F2")
        adView.loadAd(adRequestBuilder.build())

        // Single place that maps a checked radio button to its fragment; code elsewhere that sets
        // isChecked on a button relies on this listener to load the screen.
        menuGroup.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == topOffersBtn.id) {
                showTopOffersFragment()
            } else if (checkedId == allCouponsBtn.id) {
                showAllCouponsFragment()
            } else if (checkedId == favoritesBtn.id) {
                showFavoritesFragment()
            } else if (checkedId == storesBtn.id) {
                showStoresFragment()
            } else if (checkedId == moreAppsBtn.id) {
                showMoreAppsFragment()
            } else if (checkedId == privacyPolicyBtn.id) {
                showPrivacyPolicyFragment()
            }
        }

        // Clearing Prefs
        SharedPrefs.saveFilteredStores(this, ArrayList())
        SharedPrefs.saveFilteredCategories(this, ArrayList())
        SharedPrefs.saveFilteredCoupons(this, ArrayList())
    }

    // Fetching Settings data from Firebase DB
    private fun retrieveSettings() {
        // Without a network only the no-connection popup appears, and Constants keep their current
        // values.
        if (mConCheck!!.isNetworkAvailable) {
            // addValueEventListener stays attached until onDestroy, so this callback runs again each
            // time the settings node changes and overwrites Constants.
            mSettingsListener = mDatabase!!.child(Constants.SETTINGS).addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // An empty settings node shows a toast and leaves every constant untouched.
                    if (dataSnapshot.childrenCount == 0L) {
                        Toast.makeText(this@MainActivity, "No data found", Toast.LENGTH_SHORT).show()
                        return
                    }

                    // Any null, missing field or unparsable number aborts the rest of the block;
                    // constants assigned before the failure stay updated, and the general settings
                    // are not saved.
                    try {
                        val settings = dataSnapshot.getValue(Settings::class.java)

                        Constants.MAIL_INFO = settings!!.mailInfo
                        Constants.RATE_APP_TEXT = settings.rateApp.rateAppText
                        Constants.IS_POP_UP_ENABLED = java.lang.Boolean.parseBoolean(settings.rateApp.showRateApp)
                        Constants.AUTO_DISABLE_POP_UP_DAYS  = Integer.parseInt(settings.rateApp.showRateAppDays)
                        Constants.RATE_APP_SHOW = Integer.parseInt(settings.rateApp.clickCount)
                        Constants.CUSTOM_AD = settings.customAd
                        // An empty appPosition gives 0; a value such as "3" gives 3.
                        Constants.CUSTOM_AD_POS = if (settings.customAd.appPosition.length > 0)
                            Integer.parseInt(settings.customAd.appPosition)
                        else
                            0

                        Constants.IS_NOTIFICATION_ENABLED = java.lang.Boolean.parseBoolean(settings.general.enableNotification!!)
                        Constants.SHOW_NOTIFICATION_ICON = java.lang.Boolean.parseBoolean(settings.general.showNotifyBadge!!)
                        Constants.NOTIFY_DAYS = Integer.parseInt(settings.general.notifyDays)
                        Constants.NOTIFY_TEXT = settings.general.notifyText
                        Constants.NOTIFY_TITLE = settings.general.notifyTitle
                        Constants.PRIVACY_POLICY = settings.general.privacyPolicy

                        // Alarm Manager to notify after Constants.NOTIFY_DAYS days
                        myCalendar = Calendar.getInstance()
                        myCalendar!!.add(Calendar.DATE, Constants.NOTIFY_DAYS)
                        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent, so each launch
                        // replaces the earlier alarm instead of adding another.
                        var mAlarmIntent = PendingIntent.getBroadcast(this@MainActivity, 0, Intent(this@MainActivity, AlarmReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
                        var mAlarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        mAlarmManager.set(AlarmManager.RTC_WAKEUP, myCalendar!!.timeInMillis, mAlarmIntent)

                        // Reached only when every assignment above succeeded.
                        SharedPrefs.saveGeneralSettings(this@MainActivity, settings.general)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onCancelled(databaseError: DatabaseError) {

                }
            })
        } else
            Utils.noConnectionPopup(this)
    }

    override fun onDestroy() {
        mSettingsListener?.let { mDatabase!!.child(Constants.SETTINGS).removeEventListener(it) }
        super.onDestroy()
    }

    /**
     * Order of checks: an open drawer is only closed, then the current fragment may claim the
     * press, then a screen other than Top Offers returns to it, and only on Top Offers does the
     * rating dialog appear.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            // getFragment throws if the container is empty, so a fragment must have been loaded
            // before back is pressed.
            var fragment = getFragment()

            if (mOnBackPressListener != null) {
                // A false return means the fragment has handled the press and nothing more happens
                // here.
                if (mOnBackPressListener!!.onBackPress(fragment)) {
                    if (!topOffersBtn.isChecked) {
                        // Checking the button fires the menuGroup listener, which loads
                        // TopOffersFragment.
                        topOffersBtn.isChecked = true
                        topMenuLayout.postDelayed({
                            topMenuLayout.fullScroll(View.FOCUS_LEFT)
                        }, 100)

                    } else {
                        showRateUsDialog(this, getString(R.string.rate_us_text))
                    }
                }
            } else {
                if (!topOffersBtn.isChecked) {
                    topOffersBtn.isChecked = true
                    topMenuLayout.postDelayed({
                        topMenuLayout.fullScroll(View.FOCUS_LEFT)
                    }, 100)

                } else {
                    showRateUsDialog(this, getString(R.string.rate_us_text))
                }
            }
        }
    }

    // My Call Back listener which is for onBackPress (Fragments handling onBackPress using this Custom callback)
    fun setOnBackPressListener(onBackPressListener: OnBackPressListener) {
        mOnBackPressListener = onBackPressListener
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result from FilterActivity marks the list as filtered; a cancelled filter
        // leaves the flag as it was.
        if (requestCode == Constants.ACTIVITY_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            Constants.IS_FILTERED = true
        }
        if (requestCode == Constants.ACTIVITY_RESULT_CODE_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            // SearchActivity returns the chosen Coupon as a serializable MY_DATA extra; a
            // missing or differently typed extra would make this cast throw.
            val coupon: Coupon = data.getSerializableExtra(Constants.MY_DATA) as Coupon
            // Replaces the current screen without a back stack entry, so back goes through
            // onBackPressed's Top Offers logic rather than returning to the list.
            loadFragment(CouponDetailFragment.newInstance(coupon), fragmentManager!!, CouponDetailFragment.TAG)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Each action is delayed about 300 ms while the drawer starts closing below; the item is
        // never kept selected because the method always returns true after closing.
        when (item.itemId) {
            R.id.nav_top_offers -> {
                Handler().postDelayed(TopOffersNavigationTask(this), 300)
            }
            R.id.nav_coupons -> {
                Handler().postDelayed(AllCouponsNavigationTask(this), 300)
            }
            R.id.nav_favorites -> {
                Handler().postDelayed(
                        {
                            // Loads Favorites indirectly through the menuGroup listener.
                            favoritesBtn.isChecked = true
                        }, 300)
            }
            R.id.nav_search -> {
                // When More Apps or Privacy Policy is showing, All Coupons is checked first so the
                // search result opens over a coupon list; with any of the four coupon tabs already
                // showing, the current tab is kept.
                if (!topOffersBtn.isChecked && !allCouponsBtn.isChecked && !favoritesBtn.isChecked && !storesBtn.isChecked) {
                    allCouponsBtn.isChecked = true
                    allCouponsBtn.postDelayed({
                        topMenuLayout.fullScroll(View.FOCUS_LEFT)
                    }, 100)
                }

                // 400 ms, later than the other actions, so the tab switch and scroll above happen
                // before SearchActivity opens.
                Handler().postDelayed(Runnable {
                    val intent = Intent(this, SearchActivity::class.java)
                    startActivityForResult(intent, Constants.ACTIVITY_RESULT_CODE_SEARCH)
                    overridePendingTransition(0, 0)
                }, 400)
            }
            R.id.nav_feedback -> {
                Handler().postDelayed(
                        {
                            sendFeedbackEmail()
                        }, 300)
            }
            R.id.nav_share -> {
                Handler().postDelayed(
                        {
                            showShareDialog()
                        }, 300)
            }
            R.id.nav_rate_us -> {
                Handler().postDelayed(
                        {
                            showRateUsDialog(this, getString(R.string.rate_us_text))
                        }, 300)
            }
            R.id.nav_privacy_policy -> {
                Handler().postDelayed(PrivacyPolicyNavigationTask(this), 300)
            }
        }

        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    private fun sendFeedbackEmail() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // Recipient, CC and subject come from Constants.MAIL_INFO, which retrieveSettings fills
        // from Firebase.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(Constants.MAIL_INFO.mailTo))
        intent.putExtra(Intent.EXTRA_CC, arrayOf(Constants.MAIL_INFO.mailCc))
        intent.putExtra(Intent.EXTRA_SUBJECT, Constants.MAIL_INFO.mailSubject)
        intent.putExtra(Intent.EXTRA_TEXT, "Add Message here")

        // Overrides the "text/plain" type set above; only this last value is sent.
        intent.type = "message/rfc822"

        // Limits the intent to a single mail app package; the catch below shows a toast if no
        // activity can be started.
        intent.setPackage("com.google.android.gm")
        try {
            startActivity(Intent.createChooser(intent, "Send email using..."))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show()
        }

    }

    private fun showShareDialog() {
        // Subject and body may be overridden through default shared preferences under
        // "message_subject" and "message_body"; otherwise the app name and the built-in sentence
        // are used.
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)

        val share = Intent(android.content.Intent.ACTION_SEND)
        // Store link built from this app's own package name and appended to the message body.
        val shareBody = "https://play.google.com/store/apps/details?id=$packageName"
        Log.e("Sharing Url", shareBody)
        share.type = "text/plain"
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, prefs.getString("message_subject", getString(R.string.app_name)))
        share.putExtra(android.content.Intent.EXTRA_TEXT, prefs.getString("message_body", "I found this cool fast food coupons app. It helps me save a lot of money. Free download now:")!! + shareBody)
        try {
            startActivity(Intent.createChooser(share, "Share via"))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Uses replace without addToBackStack, so only one fragment sits in the container and the
     * fragment manager keeps no back history.
     */
    private fun loadFragment(fragment: Fragment, fm: FragmentManager, tag: String) {
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment, tag)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commit()
    }

    private fun showTopOffersFragment() {
        // Reuses the instance the manager still holds under this tag, and creates a new one only
        // when the lookup returns null; the same pattern repeats in the helpers below.
        mTopOffersFragment = fragmentManager!!.findFragmentByTag(TopOffersFragment.TAG) as TopOffersFragment?

        if (mTopOffersFragment == null)
            mTopOffersFragment = TopOffersFragment.newInstance()

        loadFragment(mTopOffersFragment!!, fragmentManager!!, TopOffersFragment.TAG)
    }

    private fun showAllCouponsFragment() {
        mAllCouponsFragment = fragmentManager!!.findFragmentByTag(AllCouponsFragment.TAG) as AllCouponsFragment?

        if (mAllCouponsFragment == null)
            mAllCouponsFragment = AllCouponsFragment.newInstance()

        loadFragment(mAllCouponsFragment!!, fragmentManager!!, AllCouponsFragment.TAG)
    }

    private fun showFavoritesFragment() {
        mFavoritesFragment = fragmentManager!!.findFragmentByTag(FavoritesFragment.TAG) as FavoritesFragment?

        if (mFavoritesFragment == null)
            mFavoritesFragment = FavoritesFragment.newInstance()

        loadFragment(mFavoritesFragment!!, fragmentManager!!, FavoritesFragment.TAG)
    }

    private fun showStoresFragment() {
        mStoresFragment = fragmentManager!!.findFragmentByTag(StoresFragment.TAG) as StoresFragment?

        if (mStoresFragment == null)
            mStoresFragment = StoresFragment.newInstance()

        loadFragment(mStoresFragment!!, fragmentManager!!, StoresFragment.TAG)
    }

    private fun showMoreAppsFragment() {
        mMoreAppsFragment = fragmentManager!!.findFragmentByTag(MoreAppsFragment.TAG) as MoreAppsFragment?

        if (mMoreAppsFragment == null)
            mMoreAppsFragment = MoreAppsFragment.newInstance()

        loadFragment(mMoreAppsFragment!!, fragmentManager!!, MoreAppsFragment.TAG)
    }

    private fun showPrivacyPolicyFragment() {
        mPrivacyPolicyFragment = fragmentManager!!.findFragmentByTag(PrivacyPolicyFragment.TAG) as PrivacyPolicyFragment?

        if (mPrivacyPolicyFragment == null)
            mPrivacyPolicyFragment = PrivacyPolicyFragment.newInstance()

        loadFragment(mPrivacyPolicyFragment!!, fragmentManager!!, PrivacyPolicyFragment.TAG)
    }

    private fun getFragment(): Fragment {
        // Returns whatever fragment currently occupies the container and throws if it is empty.
        return fragmentManager!!.findFragmentById(R.id.fragmentContainer)!!
    }

    private fun showRateDialog(context: Context, dialogTitle: String, dialogMessage: String) {
        val alertDialogBuilder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val viewInflated = inflater.inflate(R.layout.layout_rate_app_dialog, null)
        alertDialogBuilder.setView(viewInflated)
        val dialog = alertDialogBuilder.create()

        val rateText = viewInflated.findViewById<TextView>(R.id.rateText)
        rateText.text = dialogTitle
        val rateMsgText = viewInflated.findViewById<TextView>(R.id.rateMsgText)
        rateMsgText.text = dialogMessage
        val ratingBar = viewInflated.findViewById<AppCompatRatingBar>(R.id.ratingBar)
        ratingBar.isEnabled = false
        ratingBar.rating = 5f

        val rateNowBtn = viewInflated.findViewById<Button>(R.id.rateNowBtn)
        rateNowBtn.setOnClickListener {
            dialog.dismiss()
            Utils.goPlayStore(context)
        }
        val cancelBtn = viewInflated.findViewById<ImageView>(R.id.cancelBtn)
        cancelBtn.setOnClickListener {
            dialog.dismiss()
            finish()
        }

        dialog.show()
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(context, Constants.RATE_APP_POP_UP_HEIGHT))
    }

    /**
     * Shown when back is pressed on Top Offers; the dialog both asks for a rating and acts as the
     * exit path.
     */
    private fun showRateUsDialog(context: Context, dialogTitle: String) {
        val alertDialogBuilder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val viewInflated = inflater.inflate(R.layout.layout_rate_us_dialog, null)
        alertDialogBuilder.setView(viewInflated)
        val dialog = alertDialogBuilder.create()

        val rateText = viewInflated.findViewById<TextView>(R.id.rateUsText)
        rateText.text = dialogTitle

        val ratingBar = viewInflated.findViewById<AppCompatRatingBar>(R.id.ratingBar)
        // Fires as soon as the user picks a rating: 4 or more, e.g. 4.5, opens the store page;
        // anything lower, e.g. 3, clears the saved filter lists and closes the activity.
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
            if (rating >= 4) {
                dialog.dismiss()
                Utils.goPlayStore(context)
            } else {
                SharedPrefs.saveFilteredStores(this, ArrayList())
                SharedPrefs.saveFilteredCategories(this, ArrayList())
                SharedPrefs.saveFilteredCoupons(this, ArrayList())

                dialog.dismiss()
                finish()
            }
        }

        val rateBtn = viewInflated.findViewById<Button>(R.id.rateBtn)
        // Goes to the store page without finishing the activity, unlike a low rating.
        rateBtn.setOnClickListener {
            dialog.dismiss()
            Utils.goPlayStore(context)
        }

        dialog.show()
        // Applied after show because the dialog window is only laid out once shown; it gets full
        // width and 300 dp height.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(context, Constants.POP_UP_HEIGHT))
    }

}
