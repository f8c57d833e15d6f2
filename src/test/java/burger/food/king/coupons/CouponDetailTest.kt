/*
 * Robolectric tests of the coupon detail screen reached by tapping a coupon row: its text fields,
 * the copy, favorite, share and email actions, the large image shown for coupons without a promo
 * code, and the rate-app popup that can come before the detail. Each test first calls
 * TestData.serve, sometimes editing the served JSON, and then opens MainActivity on one tab
 * through TestData.main. The private helpers wrap the steps the tests repeat: tapping a titled
 * row, checking for the rating popup, registering a messaging app, and reading the intent that a
 * button's started activity carries.
 */
package burger.food.king.coupons

import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import burger.food.king.coupons.activity.MainActivity
import burger.food.king.coupons.fragment.AllCouponsFragment
import burger.food.king.coupons.fragment.CouponDetailFragment
import burger.food.king.coupons.fragment.PrivacyPolicyFragment
import burger.food.king.coupons.util.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CouponDetailTest {

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun tap(activity: MainActivity, list: Int, title: String) {
        // The click goes to the row's promo-code area, and TestData.idle runs before the caller
        // asserts anything.
        TestData.row(activity.findViewById(list), title).findViewById<View>(R.id.layoutPromoCode).performClick()
        TestData.idle()
    }

    private fun rateDialogShown(): Boolean {
        // The cast to a nullable type lets the case of no dialog at all come through as null
        // instead of failing.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog?
        return dialog != null && dialog.isShowing && dialog.findViewById<View>(R.id.rateNowBtn) != null
    }

    /** A messaging app, the one kind that Share hands the coupon image to. */
    private fun mms(activity: MainActivity) =
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), ResolveInfo().apply {
            // Registers one app that answers ACTION_SEND with text/plain; tests call this before
            // Share when they look at EXTRA_STREAM.
            activityInfo = ActivityInfo().apply { packageName = "com.example.mms"; name = "Mms" }
        })

    private fun started(activity: MainActivity, button: Int): Intent {
        activity.findViewById<View>(button).performClick()
        // Reads the intent stored under EXTRA_INTENT of the next started activity; the !! fails
        // the test if the button started nothing carrying one.
        return shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun aTappedCouponShowsItsDetailWithItsActions() {
        // Builds a file URL to the coupon.png test resource, so the image loads from a local file.
        val image = "file://" + java.io.File(javaClass.getResource("/coupon.png")!!.toURI()).absolutePath
        // Index 3 is the fourth served coupon, Queen shake coupon, the one tapped later for the
        // large image.
        TestData.serve { it.getAsJsonArray("coupons")[3].asJsonObject.addProperty("coupon_image", image) }
        val activity = TestData.main(R.id.allCouponsBtn).get()
        tap(activity, R.id.allCouponListView, "Whopper deal")

        assertTrue(TestData.shown(activity) is CouponDetailFragment)
        // The seven expected strings pair up in order with the seven view ids in the next two
        // lines.
        assertEquals(listOf("King", "Code", "Whopper deal", "2027-01-01", "KING1", "Details 1", "One per visit"),
            listOf(R.id.tvMerchant, R.id.tvCouponType, R.id.tvCouponTitle, R.id.date, R.id.promoCodeText,
                R.id.tvCouponDetail, R.id.tvRestriction).map { text(activity, it) })
        // A coupon with a promo code keeps the large image hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.couponImgLarge).visibility)

        activity.findViewById<View>(R.id.copyBtn).performClick()
        // Copy puts the promo code on the system clipboard as the first clip item.
        assertEquals("KING1", activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        activity.findViewById<View>(R.id.favImgBtn).performClick()
        // Favoriting from the detail saves coupon id 1 and turns the label to Added.
        assertTrue(SharedPrefs.isSaved(activity, 1))
        assertEquals("Added", text(activity, R.id.addFav))

        val share = started(activity, R.id.shareBtn)
        // Share text puts the promo code and the title into one sentence.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Use this KING1 to get Whopper deal"))
        val email = started(activity, R.id.emailBtn)
        assertEquals("Whopper deal", email.getStringExtra(Intent.EXTRA_SUBJECT))
        // Email uses the title as subject, adds a CC address and starts its body with the same
        // sentence as Share.
        assertEquals("cc@example.com", email.getStringArrayExtra(Intent.EXTRA_CC)!![0])
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Use this KING1 to get Whopper deal"))
        val updates = started(activity, R.id.updatedCouponsBtn)
        // The updated-coupons button mails the same info address that MainActivityTest reads from
        // Constants.MAIL_INFO.
        assertEquals("info@example.com", updates.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])

        // Back leaves the detail and shows the all-coupons list again.
        activity.onBackPressed()
        TestData.idle()
        assertTrue(TestData.shown(activity) is AllCouponsFragment)

        tap(activity, R.id.allCouponListView, "Queen shake coupon")
        // A coupon with no promo code hides the promo-code area and shows the large image in its
        // place.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutPromoCode).visibility)
        val large = activity.findViewById<ImageView>(R.id.couponImgLarge)
        assertEquals(View.VISIBLE, large.visibility)
        // The drawable can arrive after the view turns visible, so TestData.await is given the
        // condition that one is set.
        TestData.await { large.drawable != null }
        assertNotNull(large.drawable)
        mms(activity)
        // With a messaging app registered, Share attaches the loaded image as a content URI from
        // the app's file provider.
        val shared = started(activity, R.id.shareBtn).getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(shared.toString().startsWith("content://com.kingfastfood.fileprovider/"))
        // The privacy link in the detail checks the privacy tab and swaps in
        // PrivacyPolicyFragment.
        activity.findViewById<View>(R.id.tvPrivacyPolicy).performClick()
        TestData.idle()
        assertTrue(activity.findViewById<RadioButton>(R.id.privacyPolicyBtn).isChecked)
        assertTrue(TestData.shown(activity) is PrivacyPolicyFragment)
    }

    @Test
    fun anInStoreCouponWhoseImageFailedIsSharedAndMailedWithoutIt() {
        TestData.serve()
        val activity = TestData.main(R.id.allCouponsBtn).get()
        tap(activity, R.id.allCouponListView, "Queen shake coupon")
        mms(activity)
        assertNull(started(activity, R.id.shareBtn).getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        val email = started(activity, R.id.emailBtn)
        assertNull(email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Queen shake coupon"))
    }

    @Test
    fun anInStoreCouponLeftBeforeItsImageArrivesLeavesTheListShown() {
        val image = java.io.File.createTempFile("coupon", ".png")
        image.deleteOnExit()
        // A temp copy of coupon.png, deleted when the JVM exits, serves as the fourth coupon's
        // image.
        image.writeBytes(javaClass.getResource("/coupon.png")!!.readBytes())
        TestData.serve { it.getAsJsonArray("coupons")[3].asJsonObject.addProperty("coupon_image", "file://" + image.path) }
        val activity = TestData.main(R.id.allCouponsBtn).get()
        TestData.row(activity.findViewById(R.id.allCouponListView), "Queen shake coupon").findViewById<View>(R.id.layoutPromoCode).performClick()
        // Only the fragment transactions are run here, not TestData.idle, so back is pressed while
        // the image is still pending.
        activity.supportFragmentManager.executePendingTransactions()
        activity.onBackPressed()
        activity.supportFragmentManager.executePendingTransactions()
        // A condition that is never true makes TestData.await use its whole limit of 2, giving the
        // image time to arrive.
        TestData.await(2) { false }
        assertTrue(TestData.shown(activity) is AllCouponsFragment)
    }

    @Test
    fun theRateAppPopupComesFirstThenEveryRateAppShowThTapAndItsCloseGoesOnToTheDetail() {
        TestData.serve { TestData.setting(it, "rate_app", "show_rate_app", "true") }
        val activity = TestData.main(R.id.allCouponsBtn).get()
        val list = R.id.allCouponListView
        val popups = (1..7).map {
            tap(activity, list, "Free soda")
            val popup = rateDialogShown()
            if (popup) {
                assertEquals("Please rate us", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(R.id.rateMsgText)!!.text)
                // Closing the popup with cancel must still lead on to the detail, which the next
                // assertion checks after popup and plain taps alike.
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancelBtn).performClick()
                TestData.idle()
            }
            assertTrue(TestData.shown(activity) is CouponDetailFragment)
            activity.onBackPressed()
            TestData.idle()
            // The last expression of the lambda records whether this tap showed the popup.
            popup
        }
        assertEquals(listOf(true, false, false, true, false, false, true), popups)
    }

    @Test
    fun theRateAppPopupClosesIntoTheDetailOnEveryList() {
        for ((tab, list) in listOf(R.id.topOffersBtn to R.id.topOfferList, R.id.favoritesBtn to R.id.favCouponListView)) {
            TestData.serve { TestData.setting(it, "rate_app", "show_rate_app", "true") }
            // Saving a favorite first gives the favorites list a row to tap under the same title.
            SharedPrefs.addFavCoupon(org.robolectric.RuntimeEnvironment.getApplication(), TestData.coupon())
            val activity = TestData.main(tab).get()
            tap(activity, list, "Whopper deal")
            // In each of these runs the first tap shows the popup.
            assertTrue(rateDialogShown())
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancelBtn).performClick()
            TestData.idle()
            assertTrue(TestData.shown(activity) is CouponDetailFragment)
        }
        TestData.serve { TestData.setting(it, "rate_app", "show_rate_app", "true") }
        val activity = TestData.main(R.id.storesBtn).get()
        // The first store row opens that store's coupon list.
        activity.findViewById<RecyclerView>(R.id.merchantList).getChildAt(0).performClick()
        TestData.idle()
        tap(activity, R.id.merchantCouponList, "Whopper deal")
        assertTrue(rateDialogShown())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rateNowBtn).performClick()
        // Rate now starts a market URI for the app's own package.
        assertEquals("market://details?id=burger.food.king.coupons", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun theRateAppPopupStopsAfterAutoDisablePopUpDays() {
        TestData.serve { TestData.setting(it, "rate_app", "show_rate_app", "true") }
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        SharedPrefs.saveInstallDate(context, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31))
        val activity = TestData.main(R.id.allCouponsBtn).get()
        tap(activity, R.id.allCouponListView, "Free soda")
        assertFalse(rateDialogShown())
        assertTrue(TestData.shown(activity) is CouponDetailFragment)
    }
}
