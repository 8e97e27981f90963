/*
 * Tests RadioService against the live server. Covered are the notification's playback buttons,
 * alerts for new songs, pushes and live shows, stale console files, and Play pressed while
 * offline. The @Before hook installs a fake MP3 decoder so the stream can be decoded, and @After
 * takes the console off air. press delivers one action intent through startCommand, and tick
 * advances the main looper ten seconds so one update runs. Notification ids: 1001 playback, 2002
 * new song, 3003 push, 999 live.
 */
package com.torrelin.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import java.time.Duration
import java.util.Locale
import org.junit.After
import org.junit.Before
import android.media.MediaFormat
import android.net.ConnectivityManager
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.media3.common.MimeTypes
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class RadioServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val prefs = app.getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE)

    /** The device has an MP3 decoder (its output: silence). */
    @Before
    fun mp3Decoder() {
        // Declaring mono 44.1 kHz MPEG audio capability lets the player choose this decoder.
        val format = MediaFormat.createAudioFormat(MimeTypes.AUDIO_MPEG, 44100, 1)
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("mp3.decoder").setIsEncoder(false)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build())
        // Sets the input and output buffer sizes. Each input buffer is consumed whole and answered
        // with a block of zero bytes.
        ShadowMediaCodec.addDecoder("mp3.decoder", ShadowMediaCodec.CodecConfig(8192, 4608) { input, output ->
            input.position(input.limit())
            output.put(ByteArray(2304))
        })
    }

    @After
    fun consoleOffAir() = putConsole("""{"isLive":false}""")

    @Test
    fun playPauseAndStopFromTheNotificationWithTheSongOnAir() {
        online()
        val service = Robolectric.buildService(RadioService::class.java).create()
        // Waits for the server to count zero listeners, so the later count of one belongs to this
        // test's stream.
        waitFor("no stream open") { listeners() == 0 }
        press(service, "PLAY")
        // Playback is detected when the first action turns to PAUSE and the server counts one
        // listener. The 20-second limit allows for buffering.
        waitFor("the stream to play", 20000) { action() == "PAUSE" && listeners() == 1 }
        waitFor("the song on air") { playback()?.extras?.getString(Notification.EXTRA_TEXT) == songOnAir() }

        press(service, "PAUSE")
        waitFor("the pause") { action() == "PLAY" }

        press(service, "STOP")
        // STOP must make the service stop itself and remove the playback notification.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertNull(playback())
        service.destroy()
    }

    @Test
    fun alertsOnNewSongsOnlyWithNotificationsOnAndOnLiveShowsAndNewPushes() {
        // Stored before the service starts, so the later check can show that an old push raises no
        // alert.
        station("$ADMIN_API?key=YOUR_ADMIN_KEY&action=push&msg=Vecchio+avviso")
        // With notifications off, the playback notification still updates, but no song alert and
        // no live alert may appear.
        prefs.edit().putBoolean("notifications_enabled", false).commit()
        online()
        val service = Robolectric.buildService(RadioService::class.java).create()
        waitFor("the song on air") { playback()?.extras?.getString(Notification.EXTRA_TEXT) == songOnAir() }
        assertNull(notifications.getNotification(2002))
        putConsole("""{"isLive":true,"updatedAt":"${System.currentTimeMillis() / 1000}","streamerTitle":"Prima live"}""")
        tick()
        waitFor("the live show in the notification") { playback()?.extras?.getString(Notification.EXTRA_TEXT) == "PRIMA LIVE" }
        assertNull(notifications.getNotification(999))
        putConsole("""{"isLive":false}""")
        tick()
        waitFor("the song on air again") { playback()?.extras?.getString(Notification.EXTRA_TEXT) == songOnAir() }

        prefs.edit().putBoolean("notifications_enabled", true).commit()
        // Notifications are turned on and the stream is started before the skip, the conditions
        // under which a song alert is expected.
        press(service, "PLAY")
        waitFor("the stream to play", 20000) { action() == "PAUSE" }
        station("$ADMIN_API?key=YOUR_ADMIN_KEY&action=skip")
        tick()
        waitFor("the new song's alert") { notifications.getNotification(2002) != null }
        // The alert text is the new title upper-cased in the default locale.
        assertEquals(nowPlayingSong().getString("title").uppercase(Locale.getDefault()),
            notifications.getNotification(2002).extras.getString(Notification.EXTRA_TEXT))
        assertNull("a push that was there before is not new", notifications.getNotification(3003))

        station("$ADMIN_API?key=YOUR_ADMIN_KEY&action=push&msg=Nuovo+avviso")
        tick()
        waitFor("the push alert") { notifications.getNotification(3003) != null }
        assertEquals("Nuovo avviso", notifications.getNotification(3003).extras.getString(Notification.EXTRA_TEXT))

        putConsole("""{"isLive":true,"updatedAt":"${System.currentTimeMillis() / 1000}","streamerTitle":"Sera live","nomeInOnda":"Marco"}""")
        tick()
        waitFor("the live alert") { notifications.getNotification(999) != null }
        // The live alert is titled with the upper-cased streamerTitle.
        assertEquals("SERA LIVE", notifications.getNotification(999).extras.getString(Notification.EXTRA_TITLE))
        waitFor("the live show in the notification") { playback()?.extras?.getString(Notification.EXTRA_TEXT) == "SERA LIVE" }
        press(service, "STOP")
        service.destroy()
    }

    @Test
    fun aConsoleFileNotUpdatedInTheLastMinuteIsNotLive() {
        online()
        // updatedAt is in Unix seconds. A stamp 120 seconds old is not fresh, so the notification
        // must show the song.
        putConsole("""{"isLive":true,"updatedAt":"${System.currentTimeMillis() / 1000 - 120}","streamerTitle":"Ieri live"}""")
        val service = Robolectric.buildService(RadioService::class.java).create()
        waitFor("the song on air") { playback()?.extras?.getString(Notification.EXTRA_TEXT) == songOnAir() }
        service.destroy()
    }

    @Test
    fun playPressedOfflineStartsWhenTheNetworkReturns() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Empty capabilities make the active network count as offline.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val service = Robolectric.buildService(RadioService::class.java).create()
        press(service, "PLAY")
        tick()
        // Offline, the first action stays on PLAY, so playback has not started.
        assertEquals("PLAY", action())

        online()
        // The connectivity broadcast is what must trigger the pending play once the network is
        // back.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor("the stream to play", 20000) { action() == "PAUSE" }
        press(service, "STOP")
        service.destroy()
    }

    private fun press(service: ServiceController<RadioService>, action: String) {
        // Uses flags 0 and start id 1, and each call delivers one action intent to the created
        // service.
        service.withIntent(Intent(app, RadioService::class.java).setAction(action)).startCommand(0, 1)
    }

    /** The radio's 10-second update comes round. */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

    private fun playback(): Notification? = notifications.getNotification(1001)

    /** The first button of the playback notification: PLAY when stopped, PAUSE while playing. */
    private fun action() = playback()?.actions?.firstOrNull()?.title?.toString()
}
