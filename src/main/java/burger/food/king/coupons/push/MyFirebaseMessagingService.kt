/*
 * Receives Firebase Cloud Messaging callbacks. Each time the service is created, it adds one to
 * the stored unread-notification count and shows the new value as a launcher icon badge, but only
 * when stored general settings exist and enable badges. Incoming messages themselves are only
 * logged.
 */
package burger.food.king.coupons.push

import android.util.Log
import burger.food.king.coupons.util.SharedPrefs
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import me.leolin.shortcutbadger.ShortcutBadger

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onCreate() {
        super.onCreate()
        val context = this

        val general = SharedPrefs.getGeneralSettings(context)
        if (general != null) {
            // showNotifyBadge is text, and toBoolean yields true only for "true" in any letter
            // case, so any other value leaves the badge untouched.
            if (general.showNotifyBadge!!.toBoolean())
            {
                val notify_count = SharedPrefs.getNotificationCount(context) + 1

                SharedPrefs.saveUnOpenNotificationCount(context, notify_count)

                ShortcutBadger.applyCount(context, notify_count)

            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("TAG", "From: " + remoteMessage.from!!)

        if (remoteMessage.data.isNotEmpty()) {
            Log.d("TAG", "Message data payload: " + remoteMessage.data)

        }

        if (remoteMessage.notification != null) {
            Log.d("TAG", "Message Notification Body: " + remoteMessage.notification!!.body)
        }


    }
}
