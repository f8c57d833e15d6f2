/*
 * Sets up app-wide services at process start and routes taps on OneSignal push notifications.
 * onCreate turns on Firebase offline persistence and registers two handlers with OneSignal. One
 * handler only logs a custom payload key when a push arrives. The other runs when a notification
 * or one of its buttons is opened: it either acts on a known action button or, for a plain tap,
 * opens the launch URL, with special handling for Play Store links, or falls back to one of the
 * app's own screens.
 */
package burger.food.king.coupons

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log

import burger.food.king.coupons.activity.MainActivity
import burger.food.king.coupons.activity.SplashActivity

import com.google.firebase.database.FirebaseDatabase
import com.onesignal.OSNotification
import com.onesignal.OSNotificationAction
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // Persistence must be enabled before any other use of the FirebaseDatabase instance, which
        // is why it is the first step here.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)

        // OneSignal Initialization
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(MyNotificationReceivedHandler())
                .setNotificationOpenedHandler(MyNotificationOpenHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init()
    }

    /**
     * Logs the value stored under "customkey" in a push's additional data. Pushes without
     * additional data, or without that key, are ignored, because optString returns the given null
     * fallback when the key is missing.
     */
    private inner class MyNotificationReceivedHandler : OneSignal.NotificationReceivedHandler {

        override fun notificationReceived(notification: OSNotification) {
            val data = notification.payload.additionalData
            if (data != null) {
                val myCustomData = data.optString("customkey", null)
                if (myCustomData != null)
                    Log.i("OneSignalExample", "customkey set with value: " + myCustomData)

            }
        }
    }

    /**
     * Known action button ids act directly and set isActionButton, which skips all of the URL and
     * screen routing further down. A plain tap, or an unknown button id, falls through to that
     * routing.
     */
    inner class MyNotificationOpenHandler : OneSignal.NotificationOpenedHandler {
        override fun notificationOpened(result: OSNotificationOpenResult) {
            try {
                val actionType = result.action.type
                val title = result.notification.payload.title
                val text = result.notification.payload.body
                val notification_data = result.notification.payload.launchURL

                var isActionButton = false

                if (actionType == OSNotificationAction.ActionType.ActionTaken) {
                    isActionButton = true

                    // ActionOne restarts at SplashActivity and ActionTwo at MainActivity. NEW_TASK
                    // is required to start an activity from the Application context, and
                    // CLEAR_TASK drops whatever task was already open.
                    if (result.action.actionID == "ActionOne") {
                        val intent = Intent(this@MyApplication, SplashActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    } else if (result.action.actionID == "ActionTwo") {
                        val intent = Intent(this@MyApplication, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    } else if (result.action.actionID == "ActionThree") {
                        // ActionThree offers the notification's title and body to other apps
                        // through a chooser. Both the send intent and the chooser need NEW_TASK
                        // because no activity is starting them.
                        val share = Intent(Intent.ACTION_SEND)
                        share.type = "text/plain"
                        share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        share.putExtra(Intent.EXTRA_SUBJECT, title)
                        share.putExtra(Intent.EXTRA_TEXT, text)

                        val shareIntent = Intent.createChooser(share, "Share Via")
                        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(shareIntent)
                    } else {
                        // Unknown action ids are handled like a plain tap
                        isActionButton = false
                    }
                }

                // When there is a launch URL, the foreground and background branches below do the
                // same thing and differ only in their log text.
                if (notification_data != null) {

                    if (isActionButton == false) {


                        if (result.notification.isAppInFocus) {
                            Log.e("INFO", "Received notification while app was on foreground")
                            if (notification_data.contains("xxx://")) {
                                val modified_url = notification_data.replace("xxx://", "")
                                Log.e("Modified URL", modified_url)
                                try {
                                    startActivity(Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + modified_url)
                                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                } catch (anfe: ActivityNotFoundException) {
                                    startActivity(Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(
                                                    "http://play.google.com/store/apps/details?id=" + modified_url
                                            )
                                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                }

                            } else {
                                // Any other URL is opened as it is with ACTION_VIEW. If nothing
                                // can handle it, the exception reaches the outer catch.
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(notification_data))
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                                Log.e("INFO", "Received notification while app was on foreground")
                            }

                        } else {
                            Log.e("INFO", "Received notification while app was on background")
                            if (notification_data.contains("xxx://")) {
                                val modified_url = notification_data.replace("xxx://", "")
                                Log.e("Modified URL", modified_url)
                                try {
                                    startActivity(Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + modified_url)
                                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                } catch (anfe: ActivityNotFoundException) {
                                    startActivity(Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(
                                                    "http://play.google.com/store/apps/details?id=" + modified_url
                                            )
                                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                }

                            } else {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(notification_data))
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                                Log.e("INFO", "Received notification while app was on background")
                            }
                        }
                    }

                } else {

                    // Without a launch URL, a plain tap opens MainActivity when the app was in
                    // focus and SplashActivity when it was not, and clears the existing task
                    // either way.
                    if (isActionButton == false) {
                        if (result.notification.isAppInFocus) {
                            val intent = Intent(this@MyApplication, MainActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                        } else {
                            val intent = Intent(this@MyApplication, SplashActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                        }


                    }

                }
            } catch (t: Throwable) {
                // Every Throwable from the routing above is printed and swallowed, so a failed
                // launch never propagates back into OneSignal.
                t.printStackTrace()
            }

        }


    }
}
