/*
 * Groups app configuration into six nested sections: ad settings, a promoted custom app,
 * notification options, mail details, a popup ad and rate-app prompts. Settings holds one instance
 * of each section and exposes them through getters. Each section is a static nested class with
 * public fields, a no-argument constructor and a full constructor, so it can be built field by
 * field or in one call. Every leaf value is a String, counts, day numbers and on/off values
 * included, so anything reading these must parse or compare the text itself.
 */
package burger.food.king.coupons.model;

public class Settings {
    /**
     * All six sections are null after the no-argument constructor; callers must check a section
     * before reading its fields.
     */
    public Admob admob;
    public CustomAd custom_ad;
    public General general;
    public MailInfo mail_info;
    public PopupAd popup_ad;
    public RateApp rate_app;

    public Settings() {
    }

    /**
     * Stores the six section references as given, without copying them.
     */
    public Settings(Admob admob, CustomAd custom_ad, General general, MailInfo mail_info, PopupAd popup_ad, RateApp rate_app) {
        this.admob = admob;
        this.custom_ad = custom_ad;
        this.general = general;
        this.mail_info = mail_info;
        this.popup_ad = popup_ad;
        this.rate_app = rate_app;
    }

    public Admob getAdmob() {
        return admob;
    }

    public CustomAd getCustomAd() {
        return custom_ad;
    }

    public General getGeneral() {
        return general;
    }

    public MailInfo getMailInfo() {
        return mail_info;
    }

    public PopupAd getPopupAd() {
        return popup_ad;
    }

    public RateApp getRateApp() {
        return rate_app;
    }


    /**
     * Static nested, so an Admob can be created without an enclosing Settings instance; its
     * getters add no logic over the public fields.
     */
    public static class Admob {
        public Admob() {
        }

        /**
         * A count held as text; any threshold comparison needs a parse, and a null or non-numeric
         * value fails there rather than here.
         */
        public String click_count;
        /**
         * Each show_* field is a separate String with its own getter; none is checked or converted
         * in this class.
         */
        public String show_offer_coupon_inter_ad;
        public String show_all_coupon_inter_ad;
        public String show_fav_coupon_inter_ad;
        public String show_merchant_coupon_inter_ad;
        public String show_splash_inter_ad;
        public String show_filter_banner_ad;
        public String show_search_banner_ad;


        /**
         * Takes click_count first, then five interstitial values in offer, all, fav, merchant,
         * splash order, then the filter and search banner values; all are Strings, so a swapped
         * pair still compiles.
         */
        public Admob(String click_count, String show_offer_coupon_inter_ad, String show_all_coupon_inter_ad, String show_fav_coupon_inter_ad, String show_merchant_coupon_inter_ad, String show_splash_inter_ad, String show_filter_banner_ad, String show_search_banner_ad) {
            this.click_count = click_count;
            this.show_offer_coupon_inter_ad = show_offer_coupon_inter_ad;
            this.show_all_coupon_inter_ad = show_all_coupon_inter_ad;
            this.show_fav_coupon_inter_ad = show_fav_coupon_inter_ad;
            this.show_merchant_coupon_inter_ad = show_merchant_coupon_inter_ad;
            this.show_splash_inter_ad = show_splash_inter_ad;
            this.show_filter_banner_ad = show_filter_banner_ad;
            this.show_search_banner_ad = show_search_banner_ad;
        }

        public String getClickCount(){
            return click_count;
        }

        public String getShowOfferCouponInterAd() {
            return show_offer_coupon_inter_ad;
        }

        public String getShowAllCouponInterAd() {
            return show_all_coupon_inter_ad;
        }

        public String getShowFavCouponInterAd() {
            return show_fav_coupon_inter_ad;
        }

        public String getShowMechantCouponInterAd() {
            return show_merchant_coupon_inter_ad;
        }

        public String getShowSplashInterAd() {
            return show_splash_inter_ad;
        }

        public String getShowFilterBannerAd() {
            return show_filter_banner_ad;
        }

        public String getShowSearchBannerAd() {
            return show_search_banner_ad;
        }
    }

    /**
     * Holds seven String properties of one app, with position and rating kept as text.
     */
    public static class CustomAd {
        public String app_icon;
        public String app_install;
        public String app_link;
        public String app_name;
        /**
         * app_position is a String here, whereas Constants.CUSTOM_AD_POS is an int, so any copy
         * between them needs a parse.
         */
        public String app_position;
        public String app_rating;
        public String app_reviews;

        public CustomAd() {
        }

        public CustomAd(String app_icon, String app_install, String app_link, String app_name, String app_position, String app_rating, String app_reviews) {
            this.app_icon = app_icon;
            this.app_install = app_install;
            this.app_link = app_link;
            this.app_name = app_name;
            this.app_position = app_position;
            this.app_rating = app_rating;
            this.app_reviews = app_reviews;
        }

        public String getAppIcon() {
            return app_icon;
        }

        public String getAppInstall() {
            return app_install;
        }

        public String getAppLink() {
            return app_link;
        }

        public String getAppName() {
            return app_name;
        }

        public String getAppPosition() {
            return app_position;
        }

        public String getAppRating() {
            return app_rating;
        }

        public String getAppReviews() {
            return app_reviews;
        }
    }

    /**
     * Notification and policy options; enable_notification and show_notify_badge are text, not
     * booleans.
     */
    public static class General {
        public String enable_notification;
        /**
         * notify_days is text while Constants.NOTIFY_DAYS is an int defaulting to 1, so a
         * conversion is needed whenever one is taken from the other.
         */
        public String notify_days;
        public String notify_text;
        public String notify_title;
        public String privacy_policy;
        public String show_notify_badge;

        public General() {
        }

        public General(String enable_notification, String notify_days, String notify_text, String notify_title, String privacy_policy, String show_notify_badge) {
            this.enable_notification = enable_notification;
            this.notify_days = notify_days;
            this.notify_text = notify_text;
            this.notify_title = notify_title;
            this.privacy_policy = privacy_policy;
            this.show_notify_badge = show_notify_badge;
        }

        public String getEnableNotification() {
            return enable_notification;
        }

        public String getNotifyDays() {
            return notify_days;
        }

        public String getNotifyText() {
            return notify_text;
        }

        public String getNotifyTitle() {
            return notify_title;
        }

        public String getPrivacyPolicy() {
            return privacy_policy;
        }

        public String getShowNotifyBadge() {
            return show_notify_badge;
        }
    }

    /**
     * Three mail values, cc, subject and recipient, each a single String with no list splitting
     * done here.
     */
    public static class MailInfo {
        public String mail_cc;
        public String mail_subject;
        public String mail_to;

        public MailInfo() {
        }

        public MailInfo(String mail_cc, String mail_subject, String mail_to) {
            this.mail_cc = mail_cc;
            this.mail_subject = mail_subject;
            this.mail_to = mail_to;
        }

        public String getMailCc() {
            return mail_cc;
        }

        public String getMailSubject() {
            return mail_subject;
        }

        public String getMailTo() {
            return mail_to;
        }
    }

    /**
     * Popup content plus its ad_show value, all Strings; Constants.POP_UP_AD holds a reference of
     * this type.
     */
    public static class PopupAd {
        public String ad_message;
        public String ad_show;
        public String ad_title;

        public PopupAd() {
        }

        public PopupAd(String ad_message, String ad_show, String ad_title) {
            this.ad_message = ad_message;
            this.ad_show = ad_show;
            this.ad_title = ad_title;
        }

        public String getAdMessage() {
            return ad_message;
        }

        public String getAdShow() {
            return ad_show;
        }

        public String getAdTitle() {
            return ad_title;
        }
    }

    /**
     * Rate-app prompt options; click_count here is separate from Admob.click_count even though
     * both share the name.
     */
    public static class RateApp {
        public String click_count;
        public String rate_app_text;
        public String show_rate_app;
        /**
         * Like the other values, show_rate_app_days is text and must be parsed before any day
         * arithmetic.
         */
        public String show_rate_app_days;

        public RateApp() {
        }

        public RateApp(String click_count, String rate_app_text, String show_rate_app, String show_rate_app_days) {
            this.click_count = click_count;
            this.rate_app_text = rate_app_text;
            this.show_rate_app = show_rate_app;
            this.show_rate_app_days = show_rate_app_days;
        }

        public String getClickCount() {
            return click_count;
        }

        public String getRateAppText() {
            return rate_app_text;
        }

        public String getShowRateApp() {
            return show_rate_app;
        }

        public String getShowRateAppDays() {
            return show_rate_app_days;
        }
    }
}
