/*
 * Builds the test database as JSON, writes it to a temporary file named by the
 * FirebaseDatabase.FILE_PROPERTY system property, and resets the static values in Constants. Tests
 * call serve before building any activity that loads data. The other helpers drive screens: main
 * opens MainActivity on a tab, filter saves picks and cycles pause and resume, and rows and row
 * read RecyclerView children after idling. idle drains one simulated second of the main looper,
 * and await repeats it with real sleeps.
 */
package burger.food.king.coupons

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import burger.food.king.coupons.util.Constants
import burger.food.king.coupons.util.SharedPrefs
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The database file that the Firebase stand-in serves to the app, and the app's static state. */
object TestData {

    /**
     * Four coupons across two merchants, two categories and three types; the top_offer values
     * differ in letter case.
     */
    private val COUPONS = listOf(
        coupon(1, "King", "Burgers", "Code", "yes", "KING1", "Whopper deal"),
        coupon(2, "King", "Drinks", "Sale", "no", "", "Free soda"),
        coupon(3, "Queen", "Burgers", "Sale", "Yes", "", "Queen burger sale"),
        coupon(4, "Queen", "Drinks", "In-Store Coupon", "yes", "", "Queen shake coupon"))

    /**
     * The id becomes the day of the expiry date, so this template gives a valid day only for ids 1
     * to 9.
     */
    private fun coupon(id: Int, merchant: String, category: String, type: String, top: String, code: String, title: String) =
        """{"id":$id,"merchant":"$merchant","category":"$category","coupon_type":"$type","top_offer":"$top",
           "code":"$code","coupon_title":"$title","coupon_details":"Details $id","expire_date":"2027-01-0$id",
           "restriction":"One per visit","uses_today":"$id","merchant_image":"","coupon_image":""}"""

    /** The first test coupon, as the app maps it. */
    fun coupon(): burger.food.king.coupons.model.Coupon =
        com.google.gson.Gson().fromJson(COUPONS[0], burger.food.king.coupons.model.Coupon::class.java)

    /**
     * Parsed fresh on every call, so edits made for one serve don't carry into the next; every
     * setting value is a string, numbers and flags included.
     */
    fun json(): JsonObject = JsonParser().parse("""{
      "settings": {
        "admob": {"click_count":"4","show_offer_coupon_inter_ad":"false","show_all_coupon_inter_ad":"false",
                  "show_fav_coupon_inter_ad":"false","show_merchant_coupon_inter_ad":"false",
                  "show_splash_inter_ad":"true","show_filter_banner_ad":"false","show_search_banner_ad":"false"},
        "custom_ad": {"app_icon":"","app_install":"1000","app_link":"com.example.ad","app_name":"",
                      "app_position":"2","app_rating":"4.5","app_reviews":"20"},
        "general": {"enable_notification":"true","notify_days":"3","notify_text":"New deals today",
                    "notify_title":"Fresh coupons","privacy_policy":"We keep no data.","show_notify_badge":"true"},
        "mail_info": {"mail_cc":"cc@example.com","mail_subject":"Feedback","mail_to":"info@example.com"},
        "popup_ad": {"ad_message":"Try our other app","ad_show":"false","ad_title":"Hello"},
        "rate_app": {"click_count":"3","rate_app_text":"Please rate us","show_rate_app":"false","show_rate_app_days":"30"}
      },
      "coupons": [${COUPONS.joinToString(",")}],
      "filter": {"categories":["Burgers","Drinks"],"coupon_type":["Code","Sale"],"stores":["King","Queen"]},
      "moreapps": [{"image":"","url":"com.example.one"},{"image":"","url":"com.example.two"}]
    }""").asJsonObject

    /** Serves the test data, changed by [edit], and resets what the app keeps in static fields. */
    fun serve(edit: (JsonObject) -> Unit = {}): JsonObject {
        val data = json()
        edit(data)
        // A new temp file on every call, deleted when the JVM exits.
        val file = File.createTempFile("database", ".json")
        file.deleteOnExit()
        file.writeText(data.toString())
        // Later database reads use the file that this property names.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.path)
        // These values are static and live on across tests in the same JVM, so each serve resets
        // them to the values the tests assume.
        Constants.IS_CHANGED = false
        Constants.IS_FILTERED = false
        Constants.IS_FIRST_RATE_APP_SHOW = true
        Constants.RATE_APP_CLICK_COUNT = 0
        Constants.COUPON_AD_COUNT = 0
        Constants.CUSTOM_AD = null
        Constants.NOTIFY_DAYS = 1
        return data
    }

    /**
     * Overwrites one string setting; throws a NullPointerException if the group or the settings
     * node is missing.
     */
    fun setting(data: JsonObject, group: String, name: String, value: String) =
        data.getAsJsonObject("settings").getAsJsonObject(group).addProperty(name, value)

    /** The main screen on the given tab. */
    fun main(tab: Int): org.robolectric.android.controller.ActivityController<burger.food.king.coupons.activity.MainActivity> {
        // setup() runs create, start and resume before the tab is clicked, and idle then lets the
        // tab's fragment load.
        val controller = org.robolectric.Robolectric.buildActivity(burger.food.king.coupons.activity.MainActivity::class.java).setup()
        controller.get().findViewById<View>(tab).performClick()
        idle()
        return controller
    }

    /** Installs a launcher that takes badge broadcasts; the function gives the counts sent to it. */
    fun launcherBadges(): () -> List<Int> {
        // Registers one launcher package for both the home intent and the badge action, so a badge
        // sender finds a receiver. The returned function filters sent broadcasts by that action
        // and reads badge_count, giving -1 when the extra is absent.
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        fun info(name: String) = android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.example.launcher"; this.name = name }
        }
        val badge = android.content.Intent("android.intent.action.BADGE_COUNT_UPDATE")
        shadowOf(app.packageManager).addResolveInfoForIntent(
            android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_HOME), info("Home"))
        shadowOf(app.packageManager).addResolveInfoForIntent(badge, info("Badge"))
        return { shadowOf(app).broadcastIntents.filter { it.action == badge.action }.map { it.getIntExtra("badge_count", -1) } }
    }

    /** The fragment that the main screen shows. */
    fun shown(activity: burger.food.king.coupons.activity.MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    /**
     * Runs whatever the main looper has queued within the next second of simulated time; work on
     * other threads is not waited for.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Idles the main looper until [done] holds or [seconds] of real time pass: for work on other threads. */
    fun await(seconds: Long = 5, done: () -> Boolean) {
        // The deadline is in wall-clock time, while each pass also idles simulated time; on
        // timeout the helper returns without failing, leaving the caller's assertion to report.
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
    }

    /** Saves the filter picks and comes back to the screen, the way an applied filter does. */
    fun filter(controller: org.robolectric.android.controller.ActivityController<burger.food.king.coupons.activity.MainActivity>,
               stores: List<String>, categories: List<String>, types: List<String>) {
        val activity = controller.get()
        SharedPrefs.saveFilteredStores(activity, stores)
        SharedPrefs.saveFilteredCategories(activity, categories)
        SharedPrefs.saveFilteredCoupons(activity, types)
        // Sets the flag that the pause and resume cycle below then gives the main screen a chance
        // to act on.
        Constants.IS_FILTERED = true
        controller.pause().resume()
    }

    /** The text of the view [id] in each row of the list, as shown. */
    fun rows(list: RecyclerView, id: Int): List<String> {
        idle()
        // Rows without the view are skipped; only attached children are read, so rows laid out off
        // screen are missing.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    fun row(list: RecyclerView, title: String): View {
        idle()
        // first throws NoSuchElementException if no attached row has that title.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvCouponTitle)?.text == title }
    }
}
