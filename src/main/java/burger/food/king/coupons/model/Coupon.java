/*
 * Plain serializable record for one coupon: thirteen public fields that can be set directly or all
 * at once through the full constructor, then read back through getters whose camelCase names map
 * to the snake_case fields.
 */
package burger.food.king.coupons.model;

import java.io.Serializable;

public class Coupon implements Serializable {

    /**
     * Only id is numeric; every other value, expire_date and uses_today included, is kept as a
     * String, so callers parse dates or counts themselves.
     */
    public int id;
    public String category;
    public String code;
    public String coupon_details;
    public String coupon_image;
    public String coupon_title;
    public String coupon_type;
    public String expire_date;
    public String merchant;
    public String merchant_image;
    public String top_offer;
    public String restriction;
    public String uses_today;

    /**
     * Leaves id at 0 and every String at null until the fields are assigned.
     */
    public Coupon(){

    }

    /**
     * Arguments are positional and mostly Strings, so swapping two of them still compiles; keep
     * the order in step with the field list.
     */
    public Coupon(int id, String category, String code, String coupon_details, String coupon_image, String coupon_title, String coupon_type, String expire_date, String merchant, String merchant_image, String top_offer, String restriction, String uses_today) {
        this.id = id;
        this.category = category;
        this.code = code;
        this.coupon_details = coupon_details;
        this.coupon_image = coupon_image;
        this.coupon_title = coupon_title;
        this.coupon_type = coupon_type;
        this.expire_date = expire_date;
        this.merchant = merchant;
        this.merchant_image = merchant_image;
        this.top_offer = top_offer;
        this.restriction = restriction;
        this.uses_today = uses_today;
    }

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public String getCouponDetails() {
        return coupon_details;
    }

    public String getCouponImage() {
        return coupon_image;
    }

    public String getCouponTitle() {
        return coupon_title;
    }

    public String getCouponType() {
        return coupon_type;
    }

    public String getExpireDate() {
        return expire_date;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getTopOffer(){
        return top_offer;
    }

    public String getMerchantImage() {
        return merchant_image;
    }

    public String getRestriction() {
        return restriction;
    }

    public String getUsesToday() {
        return uses_today;
    }
}
