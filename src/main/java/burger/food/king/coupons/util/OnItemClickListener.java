/*
 * Callback handed the clicked item as an untyped Object to cast.
 */
package burger.food.king.coupons.util;

public interface OnItemClickListener {
    void onItemClick(Object obj);
}
