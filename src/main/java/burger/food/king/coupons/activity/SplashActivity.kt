package burger.food.king.coupons.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import burger.food.king.coupons.R
import burger.food.king.coupons.model.Settings
import burger.food.king.coupons.util.ConnectionCheck
import burger.food.king.coupons.util.Constants
import burger.food.king.coupons.util.SharedPrefs
import burger.food.king.coupons.util.Utils

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.util.Calendar

import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Splash screen that shows a "press to start" prompt once remote settings arrive, then sends the
 * user to MainActivity through an optional splash interstitial and an optional popup dialog.
 */
class SplashActivity : AppCompatActivity() {

    /**
     * Root database reference; the settings node is read through it.
     */
    private var mDatabase: DatabaseReference? = null
    private var mConCheck: ConnectionCheck? = null
    private var mSettingsListener: ValueEventListener? = null
    /**
     * Created and loaded by loadInterstitialAds at the end of onCreate; the tap handler checks it
     * for null and isLoaded before showing it.
     */
    var mInterstitialAd: InterstitialAd? = null

    /**
     * The settings listener is registered before setContentView, but its callbacks run on the main
     * thread after onCreate returns, so the layout views they look up already exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val database = FirebaseDatabase.getInstance()
        mDatabase = database.reference

        mConCheck = ConnectionCheck(this)

        // With no network no listener is registered, so the press-to-start prompt never appears
        // and only the no-connection popup is shown.
        if (mConCheck!!.isNetworkAvailable) {

            // addValueEventListener fires with the current data and again on every later change
            // until onDestroy, so the block below can run several times; each run sets a new click
            // listener on the layout, replacing the old one.
            mSettingsListener = mDatabase!!.child(Constants.SETTINGS).addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A missing or empty settings node has zero children, so only the toast is
                    // shown and the prompt stays hidden.
                    if (dataSnapshot.childrenCount == 0L) {
                        Toast.makeText(this@SplashActivity, "No data found", Toast.LENGTH_SHORT).show()
                    } else {
                        try {
                            // The prompt is posted before the fields are read, so a null field hit
                            // by !! below, or a bad clickCount, only leaves the later constants as
                            // they were, and the catch prints the trace.
                            val settings = dataSnapshot.getValue(Settings::class.java)!!
                            // Posting to a new Handler queues the view setup on the current
                            // thread's looper, after the work already in its queue.
                            Handler().post {
                                val pressToStartTV = findViewById<TextView>(R.id.pressToStart)
                                pressToStartTV.visibility = View.VISIBLE

                                // The whole layout is the tap target, so a tap anywhere leaves the
                                // splash.
                                findViewById<ConstraintLayout>(R.id.mainLayout).setOnClickListener {
                                    if (Constants.SPLASH_INTER_AD_SHOW) {
                                        // An ad that is still loading or failed to load reports
                                        // isLoaded false, so the user goes straight to the popup
                                        // or MainActivity instead of waiting.
                                        if (mInterstitialAd != null && mInterstitialAd!!.isLoaded) {
                                            mInterstitialAd!!.show()
                                            // When the shown ad is dismissed, onAdClosed picks the
                                            // next step with the same popup-or-main rule as the
                                            // other branches.
                                            mInterstitialAd!!.adListener = object : AdListener() {
                                                override fun onAdClosed() {
                                                    if (Constants.POP_UP_AD_SHOW) {
                                                        showPopupAd(this@SplashActivity, Constants.POP_UP_AD.adTitle, Constants.POP_UP_AD.adMessage)
                                                    } else {
                                                        startMainActivity(false)
                                                    }
                                                    super.onAdClosed()
                                                }

                                                override fun onAdFailedToLoad(errorCode: Int) {
                                                    super.onAdFailedToLoad(errorCode)

                                                    if (Constants.POP_UP_AD_SHOW) {
                                                        showPopupAd(this@SplashActivity, Constants.POP_UP_AD.adTitle, Constants.POP_UP_AD.adMessage)
                                                    } else {
                                                        startMainActivity(false)
                                                    }
                                                }
                                            }
                                        } else {
                                            // Fallback when the interstitial is not ready: popup
                                            // if enabled, otherwise MainActivity with the flag
                                            // false.
                                            if (Constants.POP_UP_AD_SHOW) {
                                                showPopupAd(this@SplashActivity, Constants.POP_UP_AD.adTitle, Constants.POP_UP_AD.adMessage)
                                            } else {
                                                startMainActivity(false)
                                            }
                                        }
                                    } else {
                                        // Splash interstitial turned off in settings: same
                                        // popup-or-main choice without any ad.
                                        if (Constants.POP_UP_AD_SHOW) {
                                            showPopupAd(this@SplashActivity, Constants.POP_UP_AD.adTitle, Constants.POP_UP_AD.adMessage)
                                        } else {
                                            startMainActivity(false)
                                        }
                                    }
                                }
                            }

                            Constants.POP_UP_AD = settings.popupAd
                            // String.toBoolean is true only for "true" in any letter case, so
                            // "TRUE" gives true while "yes" or "1" give false.
                            Constants.POP_UP_AD_SHOW = Constants.POP_UP_AD.adShow!!.toBoolean()
                            Constants.OFFER_INTER_AD_SHOW = settings.admob.showOfferCouponInterAd!!.toBoolean()
                            Constants.COUPON_INTER_AD_SHOW = settings.admob.showAllCouponInterAd!!.toBoolean()
                            Constants.FAV_INTER_AD_SHOW = settings.admob.showFavCouponInterAd!!.toBoolean()
                            Constants.MERCHANT_INTER_AD_SHOW = settings.admob.showMechantCouponInterAd!!.toBoolean()
                            // toInt throws NumberFormatException on text such as "5x", which ends
                            // in the catch below; "5" gives 5.
                            Constants.COUPON_AD_SHOW = settings.admob.clickCount.toInt()
                            Constants.SPLASH_INTER_AD_SHOW = settings.admob.showSplashInterAd!!.toBoolean()
                            Constants.FILTER_PAGE_BANNER_AD_SHOW = settings.admob.showFilterBannerAd!!.toBoolean()
                            Constants.SEARCH_PAGE_BANNER_AD_SHOW = settings.admob.showSearchBannerAd!!.toBoolean()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

                override fun onCancelled(dataSnapshot: DatabaseError) {
                }
            })
        } else {

            Utils.noConnectionPopup(this)
        }

        // Inflates the layout that holds mainLayout and pressToStart, which the posted block looks
        // up.
        setContentView(R.layout.activity_splash)

        // The install date is stored as the current time in milliseconds on the first launch, the
        // one where the flag is not yet set; later launches keep it.
        if (!SharedPrefs.isFirstTimeLaunch(this)) {

            val c = Calendar.getInstance()

            SharedPrefs.saveInstallDate(this, c.timeInMillis)
            SharedPrefs.saveFirstTimeLaunch(this, true)
        }

        Log.e("NOTIFICATION", "" + SharedPrefs.getNotificationCount(this))

        // Opening the app resets the unopened notification count to zero and clears the launcher
        // badge to match.
        SharedPrefs.saveUnOpenNotificationCount(this, 0)
        ShortcutBadger.removeCount(this)

        //For Interstitial Ads
        loadInterstitialAds()

    }

    override fun onDestroy() {
        mSettingsListener?.let { mDatabase!!.child(Constants.SETTINGS).removeEventListener(it) }
        super.onDestroy()
    }

    /**
     * isShownApps is sent as the MY_DATA extra; only the popup's gate button passes true. finish
     * removes the splash, so Back from MainActivity does not return here.
     */
    fun startMainActivity(isShownApps: Boolean) {
        startActivity(Intent(this, MainActivity::class.java).putExtra(Constants.MY_DATA, isShownApps))
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out)
        finish()
    }

    /**
     * Called at the end of onCreate, so the ad loads while the settings are fetched and may be
     * ready by the time the user taps.
     */
    private fun loadInterstitialAds() {

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.adUnitId = Constants.SPLASH_INTERSTITIAL_AD_ID

        val adRequest = AdRequest.Builder()
                .addTestDevice("1B2D196AF78482CC517F23D85F26C2F2")
                .build()

        mInterstitialAd!!.loadAd(adRequest)
    }

    /**
     * Builds a custom dialog whose two buttons both lead to MainActivity, differing only in the
     * flag passed.
     */
    fun showPopupAd(context: Context, dialogTitle: String, dialogMessage: String) {

        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        // Inflated with a null parent because the dialog supplies its own window; the view is
        // attached through setView.
        val dialogView = inflater.inflate(R.layout.layout_popup_ad_dialog, null)
        builder.setView(dialogView)
        val viewDialog = builder.create()

        val title = dialogView.findViewById<TextView>(R.id.popupAdTitle)
        val message = dialogView.findViewById<TextView>(R.id.popupAdMsg)
        val gateBtn = dialogView.findViewById<Button>(R.id.gateNowBtn)
        val cancelBtn = dialogView.findViewById<Button>(R.id.cancelBtn)

        title.text = dialogTitle
        message.text = dialogMessage

        // The activity starts before the dialog is dismissed; startMainActivity also finishes this
        // activity.
        gateBtn.setOnClickListener {
            startMainActivity(true)
            viewDialog.dismiss()
        }

        cancelBtn.setOnClickListener {
            startMainActivity(false)
            viewDialog.dismiss()
        }

        // The window exists once the dialog is shown, so its size is set right after show: full
        // width and a height of 300 dp turned into pixels by Utils.dpToPx.
        viewDialog.show()

        val window = viewDialog.window!!
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, Utils.dpToPx(context, Constants.POP_UP_HEIGHT))
    }

}
