/*
 * Callback given a support-library Fragment that answers with a boolean.
 */
package burger.food.king.coupons.util;

import android.support.v4.app.Fragment;

public interface OnBackPressListener {
    boolean onBackPress(Fragment fragment);
}
