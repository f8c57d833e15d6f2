/*
 * Tells whether the device has a connected active network, using the ConnectivityManager of the
 * context given at construction.
 */
package burger.food.king.coupons.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionCheck {

    private Context mContext;

    public ConnectionCheck(Context context) {
        this.mContext = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which gives false rather than an exception.
        return info != null && info.isConnected();
    }
}
