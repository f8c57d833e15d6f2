/*
 * Static helpers for the screens: an alert telling the user there is no connection, dp-to-pixel
 * conversion, and opening this app's own store listing.
 */
package burger.food.king.coupons.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import burger.food.king.coupons.R;

public class Utils {

    public static void noConnectionPopup(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.no_connection)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static int dpToPx(Context context, int dp) {
        // Multiplies by the screen density and rounds, so 10 dp at density 1.5 gives 15 px, and 3
        // dp gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void goPlayStore(Context context) {
        String appPackage = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the market scheme, the same listing is opened as a web
            // page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }
}
