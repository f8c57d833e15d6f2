/*
 * Turns an alarm broadcast into a local notification when the stored general settings allow it.
 * onReceive reads those settings, may bump the stored unopened count and the launcher badge, and
 * then passes the stored title and text to showNotification. showNotification builds a
 * notification that opens MainActivity and posts it, creating a channel first on Android O and
 * later.
 */
package burger.food.king.coupons

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat

import burger.food.king.coupons.activity.MainActivity
import burger.food.king.coupons.model.Settings
import burger.food.king.coupons.util.SharedPrefs

import java.util.Date

import me.leolin.shortcutbadger.ShortcutBadger

@Suppress("UNREACHABLE_CODE")
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Nothing happens when no general settings are stored. The flags are strings: !! throws if
        // one is null, and toBoolean counts only "true", in any letter case, as enabled.
        val mGeneral = SharedPrefs.getGeneralSettings(context)
        //Check if general Settings instance not null
        if (mGeneral != null) {
            //Checking if notification is enabled or not
            if (mGeneral.enableNotification!!.toBoolean()) {
                //Checking If badge is enabled
                if (mGeneral.showNotifyBadge!!.toBoolean()) {
                    // The count is read, incremented, saved and then applied, so a stored 2
                    // becomes 3 both in prefs and on the launcher icon.
                    val count = SharedPrefs.getNotificationCount(context) + 1
                    SharedPrefs.saveUnOpenNotificationCount(context, count)
                    ShortcutBadger.applyCount(context, count)

                }
                //Fetching latest title/or desc
                val title: String = mGeneral.notifyTitle
                val message: String = mGeneral.notifyText

                //Showing Notification
                showNotification(context, title, message)
            }
        }
    }

    private fun showNotification(context: Context, title: String, message: String) {
        val notifyIntent = Intent(context, MainActivity::class.java)
        val contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0)
        val mBuilder = NotificationCompat.Builder(context)
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(contentIntent)

        val mNotificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Android O and later drop notifications that have no channel, so the channel is created
        // and the builder is tagged with its id. Creating a channel whose id already exists leaves
        // the user's settings for it in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel("10001", "DEFAULT", importance)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            assert(mNotificationManager != null)
            mBuilder.setChannelId("10001")
            mNotificationManager.createNotificationChannel(notificationChannel)
        }

        assert(mNotificationManager != null)
        // The id is epoch seconds wrapped to fit an Int, so a time of 5250 ms gives id 5. Alarms
        // in different seconds get separate entries, while two posted within the same second share
        // an id and the later one replaces the earlier.
        mNotificationManager.notify((Date().time / 1000L % Integer.MAX_VALUE).toInt(), mBuilder.build())
    }
}
