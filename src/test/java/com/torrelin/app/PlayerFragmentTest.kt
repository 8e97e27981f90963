/*
 * Drives PlayerFragment through three states: the song on air, a stale console file that must be
 * ignored, and a fresh live show. Each change is made on the server and picked up by advancing the
 * main looper ten seconds, the fragment's refresh period. The @After hook sets the console off
 * air, so a live state cannot leak into other tests.
 */
package com.torrelin.app

import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerFragmentTest {

    @After
    fun consoleOffAir() = putConsole("""{"isLive":false}""")

    @Test
    fun showsTheSongOnAirThenTheLiveCardAndPlayStartsTheRadio() {
        val view = launchApp().page(1, PlayerFragment::class.java)
        val expected = songOnAir()
        waitFor("the song on air") { view.findViewById<TextView>(R.id.txtNowPlaying).text.toString() == expected }

        // a show the console left behind, its file two minutes old, is over: the next song shows
        putConsole("""{"isLive":true,"updatedAt":"${System.currentTimeMillis() / 1000 - 120}","streamerTitle":"Ieri live"}""")
        // The skip changes the song, so seeing the new title proves that a refresh ran and still
        // chose the song over the stale file.
        station("$ADMIN_API?key=YOUR_ADMIN_KEY&action=skip")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitFor("the next song on air") { view.findViewById<TextView>(R.id.txtNowPlaying).text.toString() == songOnAir() }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.cardNormalMode).visibility)

        // A null coverUrl and an empty titoloCanzone exercise the fallbacks: the default cover,
        // and the streamer title in the song line.
        putConsole("""{"isLive":true,"updatedAt":"${System.currentTimeMillis() / 1000}","streamerTitle":"Mattino insieme",
            "nomeInOnda":"Anna","titoloCanzone":"","argomento":"Le vacanze","coverUrl":null}""")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitFor("the live card") { view.findViewById<View>(R.id.cardLiveMode).visibility == View.VISIBLE }
        assertEquals(View.GONE, view.findViewById<View>(R.id.cardNormalMode).visibility)
        assertEquals("MATTINO INSIEME", view.findViewById<TextView>(R.id.txtLiveStreamerTitle).text.toString())
        assertEquals("IN ONDA: Anna", view.findViewById<TextView>(R.id.txtLiveNomeInOnda).text.toString())
        assertEquals("MATTINO INSIEME", view.findViewById<TextView>(R.id.txtLiveTitoloCanzone).text.toString())
        assertEquals("Le vacanze", view.findViewById<TextView>(R.id.txtLiveArgomento).text.toString())

        // Play must start RadioService with the PLAY action.
        view.findViewById<View>(R.id.btnPlay).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(RadioService::class.java.name, started.component!!.className)
        assertEquals("PLAY", started.action)
    }
}
