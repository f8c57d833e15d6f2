/*
 * Robolectric tests of the top offers and all coupons lists: which coupons each shows, how store,
 * category and type filters narrow them, where custom ad rows stand among the coupons, and the
 * empty message when nothing matches. open serves the data with the custom ad name it is given and
 * opens MainActivity on one tab; titles reads the title of each row of a list.
 */
package burger.food.king.coupons

import android.support.v7.widget.RecyclerView
import android.view.View
import burger.food.king.coupons.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class CouponListsTest {

    private fun open(tab: Int, adName: String = ""): ActivityController<MainActivity> {
        TestData.serve { TestData.setting(it, "custom_ad", "app_name", adName) }
        return TestData.main(tab)
    }

    private fun titles(controller: ActivityController<MainActivity>, list: Int) =
        TestData.rows(controller.get().findViewById(list), R.id.tvCouponTitle)

    @Test
    fun topOffersListOnlyCouponsMarkedYes() {
        val controller = open(R.id.topOffersBtn)
        // Three of the four served coupons are top offers; Free soda is the one left out.
        assertEquals(listOf("Whopper deal", "Queen burger sale", "Queen shake coupon"), titles(controller, R.id.topOfferList))
        // TestData.filter takes stores, then categories, then types, the same order as the check
        // helper's parameters.
        TestData.filter(controller, listOf("Queen"), emptyList(), emptyList())
        assertEquals(listOf("Queen burger sale", "Queen shake coupon"), titles(controller, R.id.topOfferList))
    }

    @Test
    fun allCouponsListEveryCoupon() {
        val controller = open(R.id.allCouponsBtn)
        assertEquals(listOf("Whopper deal", "Free soda", "Queen burger sale", "Queen shake coupon"),
            titles(controller, R.id.allCouponListView))
    }

    @Test
    fun filtersNarrowTheListsByEveryChosenKind() {
        for (tab in listOf(R.id.allCouponsBtn to R.id.allCouponListView, R.id.topOffersBtn to R.id.topOfferList)) {
            val controller = open(tab.first)
            val all = tab.first == R.id.allCouponsBtn
            fun check(expected: List<String>, stores: List<String>, categories: List<String>, types: List<String>) {
                TestData.filter(controller, stores, categories, types)
                // Free soda is dropped from the expectation on top offers, since that list never
                // shows it.
                assertEquals(expected.filter { all || it != "Free soda" }, titles(controller, tab.second))
            }
            check(listOf("Whopper deal", "Free soda"), listOf("King"), emptyList(), emptyList())
            // The Drinks category covers Free soda and Queen shake coupon.
            check(listOf("Free soda", "Queen shake coupon"), emptyList(), listOf("Drinks"), emptyList())
            check(listOf("Free soda", "Queen burger sale"), emptyList(), emptyList(), listOf("Sale"))
            // Kinds combine so a coupon must match each of them: Queen with Sale leaves only Queen
            // burger sale, though Free soda is also a Sale.
            check(listOf("Queen burger sale"), listOf("Queen"), emptyList(), listOf("Sale"))
            check(listOf("Whopper deal"), listOf("King"), listOf("Burgers"), emptyList())
            check(listOf("Free soda"), emptyList(), listOf("Drinks"), listOf("Sale"))
            check(listOf("Free soda"), listOf("King"), listOf("Drinks"), listOf("Sale"))
            // Empty lists for all three kinds lift the filter and bring back every coupon.
            check(listOf("Whopper deal", "Free soda", "Queen burger sale", "Queen shake coupon"), emptyList(), emptyList(), emptyList())
        }
    }

    @Test
    fun aCustomAdRowStandsBeforeEveryCustomAdPosThCoupon() {
        val controller = open(R.id.allCouponsBtn, "Burger App")
        val list = controller.get().findViewById<RecyclerView>(R.id.allCouponListView)
        assertEquals(listOf("Burger App", "Burger App"), TestData.rows(list, R.id.tvAppName))
        // Ad rows have no coupon title view, so their entries come back as null.
        assertEquals(listOf(null, "Whopper deal", "Free soda", null, "Queen burger sale", "Queen shake coupon"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.tvCouponTitle)?.text?.toString() })
    }

    @Test
    fun nothingMatchingShowsTheEmptyMessage() {
        val controller = open(R.id.topOffersBtn)
        // A store name that no coupon has, Nobody, leaves nothing to show.
        TestData.filter(controller, listOf("Nobody"), emptyList(), emptyList())
        TestData.idle()
        val activity = controller.get()
        // The list is hidden and the empty message is shown in its place.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_msg).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.topOfferList).visibility)
    }
}
