package burger.food.king.coupons.util;

import android.view.View;

public interface OnFavItemClick {
    /**
     *  Called with the clicked item, two views and the position.
     */
    void onFavItemClick(Object o, View v, View v2, int position);
}
