/*
 * Holds three optional string lists, for categories, coupon types and stores, that together
 * describe a coupon filter.
 */
package burger.food.king.coupons.model;

import java.util.List;

public class Filter {

    /**
     * Each list stays null until set; getters return the same list objects, so edits made by a
     * caller change this filter.
     */
    public List<String> categories = null;
    public List<String> coupon_type = null;
    public List<String> stores = null;

    public Filter() {
    }

    public Filter(List<String> categories, List<String> coupon_type, List<String> stores) {
        this.categories = categories;
        this.coupon_type = coupon_type;
        this.stores = stores;
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<String> getCouponTypes() {
        return coupon_type;
    }

    public List<String> getStores() {
        return stores;
    }
}
