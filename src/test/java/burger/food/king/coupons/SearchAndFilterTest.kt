/*
 * Exercises the search and filter screens opened from the main screen's all-coupons tab. Each test
 * serves TestData, opens MainActivity and clicks the button that starts a child activity for
 * result. It then builds that child from the captured request intent and drives its views. The
 * child's result code and intent are handed to the main activity's shadow by hand, and the test
 * checks what the main screen shows afterwards.
 */
package burger.food.king.coupons

import android.app.Activity
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import burger.food.king.coupons.activity.FilterActivity
import burger.food.king.coupons.activity.SearchActivity
import burger.food.king.coupons.fragment.CouponDetailFragment
import burger.food.king.coupons.util.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchAndFilterTest {

    /** Types into the search box and waits for the list's filter, which works on its own thread. */
    private fun search(activity: SearchActivity, text: String?, expected: List<String>) {
        // A null text means pressing the close button instead of typing.
        if (text == null) activity.findViewById<View>(R.id.search_close).performClick()
        else activity.findViewById<EditText>(R.id.searchText).setText(text)
        val list = activity.findViewById<RecyclerView>(R.id.searchList)
        // Polls until the rows match, because the filter publishes its results from another
        // thread; if the wait times out, the assertion after it reports the actual rows.
        TestData.await { TestData.rows(list, R.id.tvCouponTitle) == expected }
        assertEquals(expected, TestData.rows(list, R.id.tvCouponTitle))
    }

    @Test
    fun searchNarrowsByTitleTypeOrMerchantAndATapShowsTheDetail() {
        TestData.serve()
        val main = TestData.main(R.id.allCouponsBtn).get()
        main.findViewById<View>(R.id.etSearch).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(SearchActivity::class.java.name, request.intent.component!!.className)
        val search = Robolectric.buildActivity(SearchActivity::class.java, request.intent).setup().get()
        TestData.idle()

        // Matching ignores case: WHOPPER finds only Whopper deal.
        search(search, "WHOPPER", listOf("Whopper deal"))
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.search_close).visibility)
        // sale matches the Sale type of coupon 2 (Free soda) and the title of coupon 3, listed in
        // data order.
        search(search, "sale", listOf("Free soda", "Queen burger sale"))
        // A leading space still yields both coupons of merchant Queen.
        search(search, " queen", listOf("Queen burger sale", "Queen shake coupon"))
        // in-store matches only coupon 4, whose type is In-Store Coupon.
        search(search, "in-store", listOf("Queen shake coupon"))
        // Closing the search brings back all four coupons in data order, empties the box and hides
        // the close button.
        search(search, null, listOf("Whopper deal", "Free soda", "Queen burger sale", "Queen shake coupon"))
        assertEquals("", search.findViewById<EditText>(R.id.searchText).text.toString())
        assertEquals(View.GONE, search.findViewById<View>(R.id.search_close).visibility)

        val list = search.findViewById<RecyclerView>(R.id.searchList)
        // Tapping the favourite button on Free soda saves coupon id 2.
        TestData.row(list, "Free soda").findViewById<View>(R.id.favImgBtn).performClick()
        assertTrue(SharedPrefs.isSaved(search, 2))

        // Tapping the promo area finishes the search with a result; once that result is delivered
        // to main, main shows the Free soda detail fragment.
        TestData.row(list, "Free soda").findViewById<View>(R.id.layoutPromoCode).performClick()
        assertTrue(search.isFinishing)
        shadowOf(main).receiveResult(request.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        TestData.idle()
        assertTrue(TestData.shown(main) is CouponDetailFragment)
        assertEquals("Free soda", main.findViewById<TextView>(R.id.tvCouponTitle).text)
    }

    /**
     * Maps each checkbox label to its checked state after idling; only attached children are read.
     */
    private fun checks(activity: FilterActivity, list: Int): Map<String, Boolean> {
        val view = activity.findViewById<RecyclerView>(list)
        TestData.idle()
        return (0 until view.childCount).map { view.getChildAt(it) as AppCompatCheckBox }.associate { it.text.toString() to it.isChecked }
    }

    @Test
    fun theFilterListsItsChoicesAndApplyingItReloadsTheList() {
        TestData.serve()
        val controller = TestData.main(R.id.allCouponsBtn)
        val main = controller.get()
        main.findViewById<View>(R.id.filterBtn).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        // The store pick is saved before the filter opens, so the screen starts with King checked.
        SharedPrefs.saveFilteredStores(main, listOf("King"))
        var filter = Robolectric.buildActivity(FilterActivity::class.java, request.intent).setup().get()
        assertEquals(mapOf("King" to true, "Queen" to false), checks(filter, R.id.storeList))
        assertEquals(mapOf("Code" to false, "Sale" to false), checks(filter, R.id.couponList))
        assertEquals(mapOf("Burgers" to false, "Drinks" to false), checks(filter, R.id.categoryList))

        // Child 1 of the category list is Drinks. Close then discards that pick, returns
        // RESULT_CANCELED and leaves no saved categories.
        filter.findViewById<RecyclerView>(R.id.categoryList).getChildAt(1).performClick()
        filter.findViewById<View>(R.id.closeBtn).performClick()
        assertTrue(filter.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filter).resultCode)
        assertEquals(emptyList<String>(), SharedPrefs.getFilteredCategories(main))

        // A fresh filter screen; checks() is called only so its rows are idled into place before
        // the click.
        filter = Robolectric.buildActivity(FilterActivity::class.java, request.intent).setup().get()
        checks(filter, R.id.categoryList)
        filter.findViewById<RecyclerView>(R.id.categoryList).getChildAt(1).performClick()
        // Apply saves the earlier store pick, King, together with the new Drinks category.
        filter.findViewById<View>(R.id.applyBtn).performClick()
        assertEquals(listOf("King"), SharedPrefs.getFilteredStores(main))
        assertEquals(listOf("Drinks"), SharedPrefs.getFilteredCategories(main))

        // The result is delivered between pause and resume, which is when an activity normally
        // receives results. King plus Drinks then leaves only Free soda in the list.
        controller.pause()
        shadowOf(main).receiveResult(request.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        controller.resume()
        assertEquals(listOf("Free soda"), TestData.rows(main.findViewById(R.id.allCouponListView), R.id.tvCouponTitle))
    }
}
