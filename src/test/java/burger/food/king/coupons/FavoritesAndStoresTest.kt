/*
 * Robolectric tests of favorites and stores: the heart on a coupon row toggles saving it, the
 * favorites tab lists the saved coupons in the order saved, filters and the delete-all menu act on
 * that list, and the stores tab lists each merchant once and opens its coupons.
 */
package burger.food.king.coupons

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import burger.food.king.coupons.fragment.MerchantCouponsFragment
import burger.food.king.coupons.fragment.StoresFragment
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

@RunWith(RobolectricTestRunner::class)
class FavoritesAndStoresTest {

    /**
     * heart clicks the favorite button on the row with the given title and returns that row's
     * label, read after the click.
     */
    private fun heart(list: RecyclerView, title: String): TextView {
        val row = TestData.row(list, title)
        row.findViewById<View>(R.id.favImgBtn).performClick()
        return row.findViewById(R.id.tvAddFav)
    }

    @Test
    fun theHeartSavesAndRemovesAndTheFavoritesListShowsTheSavedOnes() {
        // Runs once without and once with custom ad rows mixed into the list.
        for (adName in listOf("", "Burger App")) {
            TestData.serve { TestData.setting(it, "custom_ad", "app_name", adName) }
            val controller = TestData.main(R.id.allCouponsBtn)
            val activity = controller.get()
            val list = activity.findViewById<RecyclerView>(R.id.allCouponListView)
            // The first tap saves coupon id 1 and the label reads Added; the second tap removes it
            // and restores the add text.
            assertEquals("Added", heart(list, "Whopper deal").text)
            assertTrue(SharedPrefs.isSaved(activity, 1))
            assertEquals("Add to favorites", heart(list, "Whopper deal").text)
            assertFalse(SharedPrefs.isSaved(activity, 1))
            // Saving three coupons in this order sets the order the favorites list shows.
            heart(list, "Whopper deal")
            heart(list, "Queen burger sale")
            heart(list, "Free soda")

            activity.findViewById<View>(R.id.favoritesBtn).performClick()
            TestData.idle()
            val favorites = activity.findViewById<RecyclerView>(R.id.favCouponListView)
            assertEquals(listOf("Whopper deal", "Queen burger sale", "Free soda"), TestData.rows(favorites, R.id.tvCouponTitle))

            // Unhearting inside the favorites list drops the row at once and unsaves id 3, Queen
            // burger sale.
            heart(favorites, "Queen burger sale")
            assertEquals(listOf("Whopper deal", "Free soda"), TestData.rows(favorites, R.id.tvCouponTitle))
            assertFalse(SharedPrefs.isSaved(activity, 3))

            // A store with no saved coupons swaps the list for the empty message; the King store
            // brings the list back.
            for ((store, shown) in listOf("Nobody" to false, "King" to true)) {
                TestData.filter(controller, listOf(store), emptyList(), emptyList())
                TestData.idle()
                assertEquals(if (shown) View.VISIBLE else View.GONE, favorites.visibility)
                assertEquals(if (shown) View.GONE else View.VISIBLE, activity.findViewById<View>(R.id.empty_msg).visibility)
            }
            // Both remaining favorites are King coupons, so both are listed under the King filter.
            assertEquals(listOf("Whopper deal", "Free soda"), TestData.rows(favorites, R.id.tvCouponTitle))

            val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
            assertNotNull(menu.findItem(R.id.menu_delete))
            // Delete in the toolbar menu asks for confirmation; confirming clears every favorite,
            // shows the empty message and removes the delete item.
            shadowOf(activity).clickMenuItem(R.id.menu_delete)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            TestData.idle()
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_msg).visibility)
            assertEquals(View.GONE, favorites.visibility)
            assertFalse(SharedPrefs.isSaved(activity, 1))
            assertNull(menu.findItem(R.id.menu_delete))
            // Clearing favorites leaves the stored general settings in place.
            assertNotNull(SharedPrefs.getGeneralSettings(activity))
        }
    }

    @Test
    fun storesListEachMerchantOnceAndOpenTheirCoupons() {
        TestData.serve()
        val activity = TestData.main(R.id.storesBtn).get()
        val stores = activity.findViewById<RecyclerView>(R.id.merchantList)
        assertEquals(listOf("King", "Queen"), TestData.rows(stores, R.id.tvMerchant))

        // Hearting a merchant saves the merchant at index 0 and, with it, its coupons, ids 1 and
        // 2.
        stores.getChildAt(0).findViewById<ImageView>(R.id.favImgBtn).performClick()
        assertTrue(SharedPrefs.isSavedMerchant(activity, 0))
        assertEquals(listOf(1, 2), SharedPrefs.getFavCoupons(activity)!!.map { it.id })

        // Tapping the second store opens its coupons, and back returns to the stores list.
        stores.getChildAt(1).performClick()
        TestData.idle()
        assertTrue(TestData.shown(activity) is MerchantCouponsFragment)
        val coupons = activity.findViewById<RecyclerView>(R.id.merchantCouponList)
        assertEquals(listOf("Queen burger sale", "Queen shake coupon"), TestData.rows(coupons, R.id.tvCouponTitle))

        activity.onBackPressed()
        TestData.idle()
        assertTrue(TestData.shown(activity) is StoresFragment)
    }
}
