/*
 * Takes over the display of incoming OneSignal pushes. An extender sets the launcher icon as the
 * small icon and an accent color on the builder, and the notification is then shown through
 * displayNotification. Returning true keeps OneSignal from showing its own copy.
 */
package burger.food.king.coupons

import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.onesignal.NotificationExtenderService
import com.onesignal.OSNotificationReceivedResult

import java.math.BigInteger

class MyNotificationExtenderService : NotificationExtenderService() {
    override fun onNotificationProcessing(receivedResult: OSNotificationReceivedResult): Boolean {
        val overrideSettings = OverrideSettings()
        overrideSettings.extender = object : NotificationCompat.Extender {
            override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
                // Sets the notification color to blue on Android 5.0+ devices.

                val context = getApplicationContext()

                BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher)

                builder.setSmallIcon(
                        R.mipmap.ic_launcher
                )

                // The hex string is parsed in base 16 through BigInteger and narrowed with toInt,
                // which keeps its low 32 bits as the ARGB color Int.
                return builder.setColor(BigInteger("FF0000FF", 16).toInt())


            }
        }
        val displayResponse = displayNotification(overrideSettings)
        Log.d("OneSignalExample", "Notification displayed with id: " + displayResponse.androidNotificationId)
        return true
    }



}
