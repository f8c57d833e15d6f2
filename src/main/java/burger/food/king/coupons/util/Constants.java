/*
 * Holds app-wide values in static fields: final string keys, fixed sizes and request codes, plus
 * mutable statics that start at built-in defaults and can be reassigned at run time, so every
 * class reading them sees the same shared, process-wide state.
 */
package burger.food.king.coupons.util;

import burger.food.king.coupons.model.Settings;

public class Constants {

    public static final String SETTINGS = "settings";
    public static final String COUPONS = "coupons";
    public static final String FILTER_COUPONS = "Filter_Coupons";
    public static final String FILTER_CATEGORIES = "Filter_Categories";
    public static final String FILTER_STORES = "Filter_Stores";
    public static final String MY_DATA = "My_Data";
    public static final String MORE_APPS = "moreapps";
    public static final String FILTERS = "filter";
    public static final int POP_UP_HEIGHT = 300;
    public static final int RATE_APP_POP_UP_HEIGHT = 320;
    /**
     * IS_CHANGED and the other non-final statics below are plain mutable fields, not constants; an
     * assignment anywhere replaces the value for every reader.
     */
    public static boolean IS_CHANGED = false;
    public static final int ACTIVITY_RESULT_CODE = 123;
    public static final int ACTIVITY_RESULT_CODE_SEARCH = 210;

    public static boolean IS_FILTERED = false;
    public static int AUTO_DISABLE_POP_UP_DAYS = 30;
    public static boolean IS_POP_UP_ENABLED = true;
    public static boolean IS_FIRST_RATE_APP_SHOW = true;
    /**
     * POP_UP_AD, CUSTOM_AD and MAIL_INFO are null until assigned, so readers must check before
     * using them.
     */
    public static Settings.PopupAd POP_UP_AD;
    public static Settings.CustomAd CUSTOM_AD;
    public static boolean SHOW_NOTIFICATION_ICON = true;
    public static boolean IS_NOTIFICATION_ENABLED = true;
    public static int NOTIFY_DAYS = 1;
    public static String NOTIFY_TEXT = "Notify Text!!!";
    public static String NOTIFY_TITLE = "Notify Title";
    public static String PRIVACY_POLICY = "Privacy Policy";

    public static String RATE_APP_TEXT = "Rate Us";
    public static int RATE_APP_SHOW = 3;
    /**
     * RATE_APP_CLICK_COUNT and COUPON_AD_COUNT have no initializer and start at 0.
     */
    public static int RATE_APP_CLICK_COUNT;

    public static int COUPON_AD_SHOW = 4;
    public static boolean POP_UP_AD_SHOW = true;

    public static int COUPON_AD_COUNT;
    public static boolean SPLASH_INTER_AD_SHOW = true;
    public static boolean COUPON_INTER_AD_SHOW = true;
    public static boolean OFFER_INTER_AD_SHOW = true;
    public static boolean FAV_INTER_AD_SHOW = true;
    public static boolean MERCHANT_INTER_AD_SHOW = true;
    public static boolean FILTER_PAGE_BANNER_AD_SHOW = false;
    public static boolean SEARCH_PAGE_BANNER_AD_SHOW = true;

    public static String SPLASH_INTERSTITIAL_AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/SPLASH_INTERSTITIAL";
    public static String COUPON_INTERSTITIAL_AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/COUPON_INTERSTITIAL";
    public static String BANNER_AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER";

    public static int CUSTOM_AD_POS = 4;
    public static Settings.MailInfo MAIL_INFO;
}
