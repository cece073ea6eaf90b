/*
 * Receives push messages and turns each message that has a notification payload into one system
 * notification that opens MarketActivity, forwarding an optional deep link from the message data.
 * onMessageReceived hands the title, body and data map to showNotification, which builds the
 * notification, makes sure its channel exists, and optionally downloads a banner image before
 * posting. Every post uses the same notification ID and pending-intent request code, so only the
 * newest notification is shown and only its deep link survives.
 */
package com.valmebex.mobile.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.valmebex.b2b.R
import com.valmebex.mobile.market.activity.MarketActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.picasso.Picasso
import java.io.IOException

class MessagingService : FirebaseMessagingService() {

    private fun showNotification(title: String?, body: String?, data: Map<String, String>?) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var bannerUrl: String? = null
        var deepLink: String? = null
        // Both keys are optional; a missing key leaves its value null, and a null deep link is put
        // as a null extra.
        if (data?.isNotEmpty() == true) {
            bannerUrl = data[NOTIFICATION_BANNER_URL]
            deepLink = data[NOTIFICATION_NAVIGATION_DEEP_LINK]
        }
        val intentOnClick = Intent(this, MarketActivity::class.java)
        // Together these flags bring an existing MarketActivity forward instead of stacking a new
        // copy.
        intentOnClick.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intentOnClick.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intentOnClick.putExtra(EXTRA_DEEP_LINK, deepLink)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each new
        // notification overwrites the deep link extra of the previous one. API 31+ requires a
        // mutability flag.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intentOnClick,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notificationBuilder = NotificationCompat.Builder(this, FCM_CHANNEL_ID)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(body)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setDefaults(Notification.DEFAULT_SOUND)
            .setContentIntent(pendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .apply {
                setSmallIcon(R.drawable.ic_notification)
                // From API 23 the theme-aware getColor is used; older devices fall back to the
                // deprecated overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setColor(resources.getColor(R.color.color_primary, theme))
                } else {
                    @Suppress("DEPRECATION")
                    setColor(resources.getColor(R.color.color_primary))
                }
            }

        // Channels exist only on API 26+, and re-creating an existing channel ID changes nothing,
        // so this can run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(FCM_CHANNEL_ID,
                getString(R.string.app_title), NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
        }

        // Picasso's synchronous get blocks this method until the banner is downloaded.
        if (!bannerUrl.isNullOrEmpty()) {
            try {
                val bitmap = Picasso.get()
                    .load(bannerUrl)
                    .get()

                val bigPictureStyle = NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setSummaryText(title)
                notificationBuilder.setStyle(bigPictureStyle)
            } catch (imageIllegalArgumentException: IllegalArgumentException) {
            } catch (imageIllegalStateException: IllegalStateException) {
            } catch (imageIOException: IOException) {
            }
        }
        // A fixed ID means each new notification replaces the one already shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.let {
            // Data-only messages have no notification payload and produce nothing here.
            it.notification?.let { notification ->
                showNotification(notification.title, notification.body, it.data)
            }
        }
    }

    override fun onNewToken(token: String) {
        sendTokenToServer(token)
    }

    private fun sendTokenToServer(token: String) {
    }

    companion object {
        /**
         * The data key and the intent extra share the value "deep_link".
         */
        const val NOTIFICATION_BANNER_URL = "banner_url"
        const val NOTIFICATION_NAVIGATION_DEEP_LINK = "deep_link"
        const val EXTRA_DEEP_LINK = "deep_link"
        const val FCM_CHANNEL_ID = "fcm_default_channel"
    }

}
