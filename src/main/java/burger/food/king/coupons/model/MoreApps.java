/*
 * Holds one listed app's image and url strings in public fields, filled in after the empty
 * constructor.
 */
package burger.food.king.coupons.model;

public class MoreApps {

    public String image;
    public String url;

    public MoreApps() {
    }
}
