/*
 * Persists the app's local state in one private SharedPreferences file: favourite coupons and
 * merchants, three lists of filter strings, a first-launch flag, an install timestamp, an
 * unread-notification counter and a general-settings object. Lists and objects are stored as Gson
 * JSON strings under fixed keys, and every change rewrites the whole value. Favourite edits are
 * read-modify-write: a getter decodes the stored array into a new ArrayList, the caller changes
 * it, and a private saver writes it back. Writes use apply(), so they reach disk asynchronously.
 */
package burger.food.king.coupons.util

import android.content.Context
import android.content.SharedPreferences
import burger.food.king.coupons.model.Coupon
import burger.food.king.coupons.model.Merchant
import burger.food.king.coupons.model.Settings
import com.google.gson.Gson
import java.util.Calendar

class SharedPrefs {

    companion object {
        /**
         * Every method opens the preferences file by this name, so all keys below share one store;
         * renaming it would leave previously saved data unreachable.
         */
        const val PREFS_NAME = "TopOffers"
        const val ADD_COUPON = "Add_Coupon"
        const val ADD_MERCHANT = "Add_Merchant"
        const val ADD_FILTER_STORE = "Add_Filter_Store"
        const val ADD_FILTER_CATEGORY = "Add_Filter_Category"
        const val ADD_FILTER_COUPON = "Add_Filter_Coupon"
        const val GENERAL_SETTINGS = "General_Settings"
        const val FIRST_TIME_LAUNCH = "firstTime"
        const val INSTALL_DATE = "installDate"
        const val NOTIFY_COUNT = "Notify_Count"

        /**
         * Overwrites the entire stored favourite list with the JSON of couponList; callers outside
         * this class go through addFavCoupon and removeFavCoupon, which load the current list
         * first.
         */
        private fun saveFavCoupon(context: Context, couponList: List<Coupon>) {
            val settings: SharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = settings.edit()
            val json = Gson().toJson(couponList)
            editor.putString(ADD_COUPON, json)
            editor.apply()
        }

        private fun saveFavMerchant(context: Context, merchantList: List<Merchant>) {
            val settings: SharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = settings.edit()
            val json = Gson().toJson(merchantList)
            editor.putString(ADD_MERCHANT, json)
            editor.apply()
        }

        /**
         * Replaces the stored store filter with storeList as a JSON string array; an empty list is
         * stored as [] and reads back as an empty list, not null.
         */
        fun saveFilteredStores(context: Context, storeList: List<String>) {
            val settings: SharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = settings.edit()
            val json = Gson().toJson(storeList)
            editor.putString(ADD_FILTER_STORE, json)
            editor.apply()
        }

        fun saveFilteredCategories(context: Context, categoryList: List<String>) {
            val settings: SharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = settings.edit()
            val json = Gson().toJson(categoryList)
            editor.putString(ADD_FILTER_CATEGORY, json)
            editor.apply()
        }

        fun saveFilteredCoupons(context: Context, couponList: List<String>) {
            val settings: SharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = settings.edit()
            val json = Gson().toJson(couponList)
            editor.putString(ADD_FILTER_COUPON, json)
            editor.apply()
        }


        /**
         * Loads the current favourites, or starts an empty list when none were ever stored,
         * appends the coupon and saves. No id check is made, so adding the same coupon twice
         * stores two entries.
         */
        fun addFavCoupon(context: Context, coupon: Coupon) {
            val favCouponList = getFavCoupons(context) ?: ArrayList<Coupon>()
            favCouponList.add(coupon)
            saveFavCoupon(context, favCouponList)
        }

        /**
         * Same read-append-save sequence as addFavCoupon, over the merchant key.
         */
        fun addFavMerchant(context: Context, merchant: Merchant) {
            val favMerchantList = getFavMerchants(context) ?: ArrayList<Merchant>()
            favMerchantList.add(merchant)
            saveFavMerchant(context, favMerchantList)
        }

        /**
         * Drops every stored coupon whose id matches, using the iterator so the list can shrink
         * while it is walked; for stored ids [3, 7, 3] and couponId 3 the saved list becomes [7].
         * When no favourites key exists, nothing is written.
         */
        fun removeFavCoupon(context: Context, couponId: Int) {
            val favCouponList = getFavCoupons(context)
            if (favCouponList != null) {
                var iterator: MutableIterator<Coupon> = favCouponList.iterator()
                while (iterator.hasNext()) {
                    val coupon = iterator.next()
                    if (coupon.id == couponId) {
                        iterator.remove()
                    }
                }
                // Written back even when no entry matched, which leaves the stored content
                // unchanged.
                saveFavCoupon(context, favCouponList)
            }
        }

        /**
         * Mirror of removeFavCoupon for merchants, including removal of all duplicates with the
         * same id.
         */
        fun removeFavMerchant(context: Context, merchantId: Int) {
            val favMerchantList = getFavMerchants(context)
            if (favMerchantList != null) {
                var iterator: MutableIterator<Merchant> = favMerchantList.iterator()
                while (iterator.hasNext()) {
                    val merchant = iterator.next()
                    if (merchant.id == merchantId) {
                        iterator.remove()
                    }
                }
                saveFavMerchant(context, favMerchantList)
            }
        }

        /**
         * Linear scan that stops at the first coupon with the given id; it returns false both when
         * nothing is stored and when the id is absent.
         */
        fun isSaved(context: Context, couponId: Int): Boolean {
            val favCouponList = getFavCoupons(context)
            if (favCouponList != null) {
                for (coupon in favCouponList) {
                    if (coupon.id == couponId) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Same lookup as isSaved, over the stored merchants.
         */
        fun isSavedMerchant(context: Context, merchantId: Int): Boolean {
            val favMerchantList = getFavMerchants(context)
            if (favMerchantList != null) {
                for (merchant in favMerchantList) {
                    if (merchant.id == merchantId) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Returns null only when the key was never written, which callers such as addFavCoupon
         * treat as an empty list; otherwise the JSON array is decoded and copied into a new
         * mutable ArrayList that the caller may change before saving.
         */
        fun getFavCoupons(context: Context): ArrayList<Coupon>? {
            var favCouponList: ArrayList<Coupon>? = null
            val settings: SharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE)
            if (settings.contains(ADD_COUPON)) {
                val jsonFavorites: String? = settings.getString(ADD_COUPON, null)
                val favoriteItems = Gson().fromJson(jsonFavorites,
                    Array<Coupon>::class.java)
                favCouponList = ArrayList(favoriteItems.toList())
            } else {
                return null
            }
            return favCouponList
        }

        fun getFavMerchants(context: Context): ArrayList<Merchant>? {
            var favMerchantList: ArrayList<Merchant>? = null
            val settings: SharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE)
            if (settings.contains(ADD_MERCHANT)) {
                val jsonFavorites: String? = settings.getString(ADD_MERCHANT, null)
                val favoriteItems = Gson().fromJson(jsonFavorites,
                    Array<Merchant>::class.java)
                favMerchantList = ArrayList(favoriteItems.toList())
            } else {
                return null
            }
            return favMerchantList
        }

        /**
         * Same decode path as getFavCoupons for the store filter: null means no filter was ever
         * saved, while a saved empty list comes back empty.
         */
        fun getFilteredStores(context: Context): ArrayList<String>? {
            var filteredStoreList: ArrayList<String>? = null
            val settings: SharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE)
            if (settings.contains(ADD_FILTER_STORE)) {
                val jsonFavorites: String? = settings.getString(ADD_FILTER_STORE, null)
                val favoriteItems = Gson().fromJson(jsonFavorites,
                    Array<String>::class.java)
                filteredStoreList = ArrayList(favoriteItems.toList())
            } else {
                return null
            }
            return filteredStoreList
        }

        /**
         * Reads the category filter the same way; the result does not depend on the store and
         * coupon filters.
         */
        fun getFilteredCategories(context: Context): ArrayList<String>? {
            var filteredCategoryList: ArrayList<String>? = null
            val settings: SharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE)
            if (settings.contains(ADD_FILTER_CATEGORY)) {
                val jsonFavorites: String? = settings.getString(ADD_FILTER_CATEGORY, null)
                val favoriteItems = Gson().fromJson(jsonFavorites,
                    Array<String>::class.java)
                filteredCategoryList = ArrayList(favoriteItems.toList())
            } else {
                return null
            }
            return filteredCategoryList
        }

        /**
         * Reads the coupon filter, which is kept under its own key and is separate from the
         * favourite coupons.
         */
        fun getFilteredCoupons(context: Context): ArrayList<String>? {
            var filteredCouponList: ArrayList<String>? = null
            val settings: SharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE)
            if (settings.contains(ADD_FILTER_COUPON)) {
                val jsonFavorites: String? = settings.getString(ADD_FILTER_COUPON, null)
                val favoriteItems = Gson().fromJson(jsonFavorites,
                    Array<String>::class.java)
                filteredCouponList = ArrayList(favoriteItems.toList())
            } else {
                return null
            }
            return filteredCouponList
        }

        /**
         * Clears only the favourite coupon list, after which getFavCoupons returns null;
         * merchants, filters and settings stay.
         */
        fun deleteAllCoupon(mContext: Context) {
            val pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            if (pref.contains(ADD_COUPON)) {
                editor.remove(ADD_COUPON)
            }
            editor.apply()
        }

        /**
         * Check first time launch
         */
        fun isFirstTimeLaunch(mContext: Context): Boolean {
            val pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // Reads false until saveFirstTimeLaunch has stored a value, so only the stored flag
            // decides the result after a fresh install.
            return pref.getBoolean(FIRST_TIME_LAUNCH,false)
        }

        fun saveFirstTimeLaunch(mContext: Context, isFirstTime: Boolean) {
            val pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putBoolean(FIRST_TIME_LAUNCH, isFirstTime)
            editor.apply()
        }

        /**
         * date is kept as a raw Long, and getInstallDate reads it back unchanged.
         */
        fun saveInstallDate(mContext: Context, date: Long) {
            val pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putLong(INSTALL_DATE, date)
            editor.apply()
        }

        /**
         * Get install launch date
         */
        fun getInstallDate(mContext: Context): Long {
            val pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val calendar : Calendar = Calendar.getInstance()
            // When nothing was saved, the current time is returned, so the result changes on every
            // call until saveInstallDate runs, and a difference against now computed from it is
            // then roughly zero.
            return pref.getLong(INSTALL_DATE, calendar.timeInMillis)
        }

        fun getNotificationCount(mContext: Context): Int {
            val pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // Starts at 0 when never saved; MyFirebaseMessagingService adds one to this and stores
            // it back, so 4 becomes 5.
            return pref.getInt(NOTIFY_COUNT,0)
        }

        /**
         * Overwrites the counter with count as given, with no range check.
         */
        fun saveUnOpenNotificationCount(mContext: Context, count: Int) {
            val pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putInt(NOTIFY_COUNT, count)
            editor.apply()
        }


        /**
         * Serialises the whole Settings.General object to JSON, replacing any earlier value;
         * getGeneralSettings decodes it back.
         */
        fun saveGeneralSettings(mContext: Context, general: Settings.General) {
            val pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putString(GENERAL_SETTINGS, Gson().toJson(general))
            editor.apply()
        }

        fun getGeneralSettings(mContext: Context): Settings.General? {
            val pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            var general: Settings.General? = null
            // Yields null when settings were never saved, which makes the badge logic in
            // MyFirebaseMessagingService skip its update.
            if (pref.contains(GENERAL_SETTINGS)) {
                val jsonGeneral: String? = pref.getString(GENERAL_SETTINGS, null)
                general = Gson().fromJson(jsonGeneral, Settings.General::class.java)
            }
            return general
        }


    }
}
