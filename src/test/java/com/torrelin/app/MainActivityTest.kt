/*
 * Checks the listener app's first launch. It expects three pages with the player at index 1 shown
 * and resumed, both notification channels created and the notification permission requested. An ID
 * must be stored and registered with the server, and btnTelegram must open a web link.
 */
package com.torrelin.app

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithThreePagesAndThePlayerPageShown() {
        val activity = launchApp()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
        waitFor("the Player page") { activity.supportFragmentManager.fragments.any { it is PlayerFragment && it.isResumed } }

        val channels = activity.getSystemService(NotificationManager::class.java)
        assertNotNull(channels.getNotificationChannel("batticuore_alerts_v4"))
        assertNotNull(channels.getNotificationChannel("batticuore_playback_v4"))
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))

        val prefs = activity.getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE)
        val uid = prefs.getString("user_uid", "")!!
        // This app's ID is eight uppercase hex digits, unlike the UUID shape checked in
        // DeviceUtilsTest.
        assertTrue(uid.matches(Regex("[0-9A-F]{8}")))
        // user_uid_sent becomes true once the ID has been sent, and the server's user list must
        // then contain it in quotes.
        waitFor("the ID sent") { prefs.getBoolean("user_uid_sent", false) }
        assertTrue(station("$ADMIN_API?key=YOUR_ADMIN_KEY&action=get_users").contains("\"$uid\""))

        activity.findViewById<View>(R.id.btnTelegram).performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://t.me/ondaserena", open.dataString)
    }
}
