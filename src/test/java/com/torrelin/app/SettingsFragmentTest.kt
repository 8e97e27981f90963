package com.torrelin.app

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    @Test
    fun keepsTheNotificationsSwitchAndTheSleepTimerStopsTheRadio() {
        val app = RuntimeEnvironment.getApplication()
        val page = launchApp().page(0, SettingsFragment::class.java)
        page.findViewById<CompoundButton>(R.id.switchNotifications).performClick()
        assertFalse(app.getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE).getBoolean("notifications_enabled", true))

        val looper = shadowOf(Looper.getMainLooper())
        val nextStop = { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.action == "STOP" } }
        page.findViewById<View>(R.id.btnTimer15).performClick()
        looper.idleFor(Duration.ofSeconds(61))
        assertEquals("13:59", page.text(R.id.txtTimerStatus))
        page.findViewById<View>(R.id.btnTimerOff).performClick()
        assertEquals("OFF", page.text(R.id.txtTimerStatus))
        looper.idleFor(Duration.ofMinutes(15))
        assertEquals(null, nextStop())

        page.findViewById<View>(R.id.btnTimer15).performClick()
        looper.idleFor(Duration.ofMinutes(15))
        assertEquals("OFF", page.text(R.id.txtTimerStatus))
        assertEquals(RadioService::class.java.name, nextStop()!!.component!!.className)

        // the radio still gets STOP when the user has left the page
        page.findViewById<View>(R.id.btnTimer30).performClick()
        page.leavePage()
        looper.idleFor(Duration.ofMinutes(30))
        assertEquals(RadioService::class.java.name, nextStop()!!.component!!.className)
    }
}
