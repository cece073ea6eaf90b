/*
 * Feeds Firebase messages straight into MessagingService.onMessageReceived and inspects the
 * NotificationManager through Robolectric shadows. A message carrying notification keys must post
 * exactly one notification whose tap opens Market with the deep link. A data-only message must
 * post nothing.
 */
package com.valmebex.mobile.firebase

import android.app.NotificationManager
import android.content.Context
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import com.valmebex.mobile.market.activity.MarketActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    private val notifications
        get() = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun notificationMessageIsShownAndOpensMarketWithDeepLink() {
        val link = "https://b2b.market.example/products/5"
        // The gcm.notification keys supply the title and body, and deep_link rides in the same
        // bundle as data.
        Robolectric.setupService(MessagingService::class.java).onMessageReceived(RemoteMessage(bundleOf(
                "gcm.n.e" to "1", "gcm.notification.title" to "Sale", "gcm.notification.body" to "Rice -10%", "deep_link" to link)))

        val notification = shadowOf(notifications).allNotifications.single()
        assertEquals("Sale", shadowOf(notification).contentTitle)
        assertEquals("Rice -10%", shadowOf(notification).contentText)
        assertEquals(MessagingService.FCM_CHANNEL_ID, notification.channelId)
        // savedIntent is the Intent the PendingIntent wraps, so its component and extra show where
        // a tap leads.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MarketActivity::class.java.name, tap.component!!.className)
        assertEquals(link, tap.getStringExtra(MessagingService.EXTRA_DEEP_LINK))
    }

    @Test
    fun dataOnlyMessageShowsNothing() {
        // Only deep_link, with no notification keys: the service must post nothing.
        Robolectric.setupService(MessagingService::class.java)
                .onMessageReceived(RemoteMessage(bundleOf("deep_link" to "https://b2b.market.example/news")))
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }
}
