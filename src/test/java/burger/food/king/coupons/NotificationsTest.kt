/*
 * Drives the app's notification paths under Robolectric and checks what they leave behind: the
 * reminder broadcast to AlarmReceiver, the OneSignal open handler and extender service, and the
 * Firebase token and messaging services. Settings and the unopened count are first written through
 * SharedPrefs. Results are then read back from four places: the shadow NotificationManager's
 * posted notifications, the next started activity, the badge broadcasts recorded by
 * TestData.launcherBadges, and log output captured through ShadowLog. Queued main-looper work is
 * drained with TestData.idle before assertions, and the extender test also polls with
 * TestData.await because its work runs on another thread.
 */
package burger.food.king.coupons

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import burger.food.king.coupons.activity.MainActivity
import burger.food.king.coupons.activity.SplashActivity
import burger.food.king.coupons.model.Settings
import android.content.pm.ServiceInfo
import burger.food.king.coupons.push.MyFirebaseInstanceIdService
import burger.food.king.coupons.push.MyFirebaseMessagingService
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.components.ComponentRegistrar
import burger.food.king.coupons.util.SharedPrefs
import com.google.firebase.messaging.RemoteMessage
import com.onesignal.OSNotification
import com.onesignal.OSNotificationAction
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OSNotificationPayload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    /**
     * Cast to MyApplication so the test can build the inner MyNotificationOpenHandler; the cast
     * throws if the application object is of another class.
     */
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * A getter rather than a stored value, so every read asks the shadow NotificationManager again
     * and sees notifications posted after the test began.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Writes general settings with the given enable and badge flags and resets the unopened count
     * to 0, so each test's count and badge assertions start from a known base.
     */
    private fun saveGeneral(enabled: String, badge: String) {
        SharedPrefs.saveGeneralSettings(app, Settings.General(enabled, "3", "New deals today", "Fresh coupons", "", badge))
        SharedPrefs.saveUnOpenNotificationCount(app, 0)
    }

    @Test
    fun theReminderPostsTheSavedTitleAndTextAndCountsTheBadge() {
        saveGeneral("true", "true")
        // Installed before the broadcast so a launcher that resolves the badge intent already
        // exists when the receiver runs; the returned function reads the counts afterwards.
        val badges = TestData.launcherBadges()
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java))
        // Drains the main looper so the receiver's work has finished before anything is asserted.
        TestData.idle()

        // single() fails if the receiver posted no notification or more than one.
        val notification = notifications.single()
        assertEquals("Fresh coupons", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("New deals today", notification.extras.getString(Notification.EXTRA_TEXT))
        // contentIntent is a PendingIntent; its shadow exposes the saved Intent so the target
        // activity class can be compared.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // Starting from the 0 that saveGeneral stored, one reminder raises the unopened count to
        // 1, and that same 1 is the only badge broadcast.
        assertEquals(1, SharedPrefs.getNotificationCount(app))
        assertEquals(listOf(1), badges())
    }

    @Test
    fun theReminderPostsNothingWhenNotificationsAreOff() {
        // With the enable flag "false", no notification is expected and the count must stay at the
        // 0 that saveGeneral stored.
        saveGeneral("false", "true")
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java))
        TestData.idle()
        assertTrue(notifications.isEmpty())
        assertEquals(0, SharedPrefs.getNotificationCount(app))
    }

    /**
     * Builds a OneSignal open result by hand, passes it to the app's open handler and returns the
     * activity start it caused, or null if there was none. A null actionId makes the action type
     * Opened; any other value makes it ActionTaken. The body is what the share case later expects
     * as its text.
     */
    private fun opened(actionId: String?, launchUrl: String?, inFocus: Boolean): Intent? {
        val result = OSNotificationOpenResult()
        result.action = OSNotificationAction()
        result.action.type = if (actionId == null) OSNotificationAction.ActionType.Opened else OSNotificationAction.ActionType.ActionTaken
        result.action.actionID = actionId
        result.notification = OSNotification()
        result.notification.isAppInFocus = inFocus
        result.notification.payload = OSNotificationPayload()
        result.notification.payload.title = "Deal"
        result.notification.payload.body = "Half price"
        result.notification.payload.launchURL = launchUrl
        app.MyNotificationOpenHandler().notificationOpened(result)
        // nextStartedActivity consumes the intent it returns, so successive calls don't see the
        // same start twice.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun anOpenedPushRoutesByActionThenByLaunchUrl() {
        // Action IDs are tried first: ActionOne starts SplashActivity with the app in focus, and
        // ActionTwo starts MainActivity with it out of focus.
        assertEquals(SplashActivity::class.java.name, opened("ActionOne", null, true)!!.component!!.className)
        assertEquals(MainActivity::class.java.name, opened("ActionTwo", null, false)!!.component!!.className)
        // ActionThree starts a chooser, so the share intent sits inside it under EXTRA_INTENT and
        // carries the payload body as its text.
        val share = opened("ActionThree", null, true)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Half price", share.getStringExtra(Intent.EXTRA_TEXT))
        // Launch URLs are checked in both focus states. A URL with the custom scheme becomes a
        // market details URI for the same package id, while a web URL passes through unchanged,
        // even alongside an unknown action ID.
        for (focus in listOf(true, false)) {
            assertEquals("market://details?id=com.example.app", opened(null, "xxx://com.example.app", focus)!!.dataString)
            assertEquals("https://example.com/deal", opened("Unknown", "https://example.com/deal", focus)!!.dataString)
        }
        // With neither an action nor a URL, focus decides the target: in focus leads to
        // MainActivity, out of focus to SplashActivity.
        assertEquals(MainActivity::class.java.name, opened(null, null, true)!!.component!!.className)
        assertEquals(SplashActivity::class.java.name, opened(null, null, false)!!.component!!.className)
        // A known action takes precedence over a launch URL: ActionTwo with a URL still starts an
        // intent that has no data.
        assertNull(opened("ActionTwo", "https://example.com/deal", true)!!.data)
    }

    @Test
    fun theExtenderDisplaysThePushWithTheAppsIconAndColourAndTheReceivedHandlerReadsCustomkey() {
        // The payload as the extender receives it. alert becomes the notification text, and custom
        // is itself a JSON string whose a object holds the customkey that the received handler
        // logs.
        val payload = """{"alert":"Half price today","title":"Deal","custom":"{\"i\":\"push-1\",\"a\":{\"customkey\":\"42\"}}"}"""
        val log = java.io.ByteArrayOutputStream()
        // Copies log lines into memory; the final assertion reads this stream rather than
        // ShadowLog's per-tag lists.
        ShadowLog.stream = java.io.PrintStream(log, true)
        // The payload and a timestamp in seconds travel as intent extras.
        val intent = Intent(app, MyNotificationExtenderService::class.java)
            .putExtras(Bundle().apply { putString("json_payload", payload); putLong("timestamp", System.currentTimeMillis() / 1000) })
        // startCommand hands the intent to the service; posting and logging then happen off the
        // main thread.
        val controller = Robolectric.buildService(MyNotificationExtenderService::class.java, intent).create().startCommand(0, 1)
        // Polls for up to ten seconds until a notification exists and the customkey line has been
        // logged, idling the main looper between checks.
        TestData.await(10) { notifications.isNotEmpty() && log.toString().contains("customkey") }
        TestData.idle()
        controller.destroy()

        val notification = notifications.single()
        assertEquals("Half price today", notification.extras.getString(Notification.EXTRA_TEXT))
        // The expected small icon is the app's own launcher mipmap, and the notification colour
        // must equal the fixed ARGB value below.
        assertEquals(R.mipmap.ic_launcher, notification.smallIcon.resId)
        assertEquals(0xFF0000FF.toInt(), notification.color)
        // the extender works on its own thread, whose log lines only reach the stream
        assertTrue(log.toString().contains("I/OneSignalExample: customkey set with value: 42"))
    }

    @Test
    fun aRefreshedInstanceIdTokenIsLogged() {
        // what the libraries' manifests and the project's google-services values would give
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = ComponentDiscoveryService::class.java.name
            metaData = Bundle().apply {
                // Adds one discovery meta-data entry for each of the two registrars, keyed by the
                // component prefix Firebase scans, with the registrar interface's name as the
                // value.
                for (registrar in listOf("iid.Registrar", "installations.FirebaseInstallationsRegistrar"))
                    putString("com.google.firebase.components:com.google.firebase.$registrar", ComponentRegistrar::class.java.name)
            }
        })
        // Initializes a default FirebaseApp from fixed test options so the instance ID service has
        // an app to read.
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:123456789:android:0123456789abcdef")
            .setApiKey("A" + "b".repeat(38)).setProjectId("coupons-test").setGcmSenderId("123456789").build())
        // Stores a token with a current timestamp in the instance ID preferences, so the refresh
        // can return token-1 without a network request.
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|123456789|*",
            """{"token":"token-1","appVersion":"1","timestamp":${System.currentTimeMillis()}}""").commit()

        // onTokenRefresh is called directly; the test then expects the token in a log line under
        // the tag TAG.
        Robolectric.buildService(MyFirebaseInstanceIdService::class.java).create().get().onTokenRefresh()

        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg == "Refreshed token: token-1" })
    }

    @Test
    fun firebaseMessagesCountAnUnopenedNotificationAndAreLogged() {
        saveGeneral("true", "true")
        val badges = TestData.launcherBadges()
        // Creating the messaging service alone is expected to count one unopened notification and
        // broadcast badge 1, before any message arrives.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        assertEquals(1, SharedPrefs.getNotificationCount(app))
        assertEquals(listOf(1), badges())

        // The keys prefixed gcm.n. form the notification part, while deal lands in the data map,
        // as the logged payload text shows.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "12345")
            putString("gcm.n.e", "1")
            putString("gcm.n.body", "Fresh deals")
            putString("deal", "7")
        }))
        val logs = ShadowLog.getLogsForTag("TAG").map { it.msg }
        assertTrue(logs.contains("From: 12345"))
        assertTrue(logs.contains("Message data payload: {deal=7}"))
        assertTrue(logs.contains("Message Notification Body: Fresh deals"))

        // A notification with a title but no body must still log a body line, with null as its
        // value.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "12345")
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Deal")
        }))
        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg == "Message Notification Body: null" })
    }
}
