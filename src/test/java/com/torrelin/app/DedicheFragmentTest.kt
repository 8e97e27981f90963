/*
 * Checks the dedications page end to end. A dedication is sent and approved through the admin API,
 * then must appear on page 2 with its MESSAGGIO: label removed. The Invia button must open
 * DedicheActivity, whose WebView loads the form with the user's ID and exposes a JavaScript
 * bridge.
 */
package com.torrelin.app

import android.content.Context
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DedicheFragmentTest {

    @Test
    fun listsTheApprovedDedicheAndInviaOpensTheFormWithTheUsersId() {
        val to = "Sofia" + System.nanoTime()
        sendDedica("Luca", to, "Messaggio: ti voglio bene")
        // Takes the first pending dedication as the one just sent.
        val waiting = JSONObject(station("$ADMIN_API?key=YOUR_ADMIN_KEY&action=list")).getJSONArray("dediche").getJSONObject(0)
        station("$ADMIN_API?key=YOUR_ADMIN_KEY&action=approve&id=" + waiting.getString("id"))

        val activity = launchApp()
        val page = activity.page(2, DedicheFragment::class.java)
        val list = page.findViewById<RecyclerView>(R.id.rvDediche)
        waitFor("the approved dedica") { rows(list).any { it.text(R.id.txtMittenteDestinatario) == "DA: Luca A: $to" } }
        assertEquals("ti voglio bene", rows(list).first { it.text(R.id.txtMittenteDestinatario) == "DA: Luca A: $to" }.text(R.id.txtMessaggio))

        page.findViewById<View>(R.id.btnInviaDediche).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // Builds the form activity from the captured intent, just as the app would start it.
        val form = Robolectric.buildActivity(DedicheActivity::class.java, intent).setup().get()
        val uid = activity.getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE).getString("user_uid", "")
        val web = form.findViewById<WebView>(R.id.webViewDediche)
        assertEquals("https://www.radio-station.example/dedicheapp.php?uid=$uid", shadowOf(web).lastLoadedUrl)
        // Fires onPageFinished by hand, which must hide the progress bar.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, form.findViewById<View>(R.id.progressBarDediche).visibility)

        val bridge = shadowOf(web).getJavascriptInterface("AndroidApp")
        // The bridge is called by reflection, as the page's JavaScript would call it. getUserID
        // must return the stored ID, and closeWindow must finish the activity.
        assertEquals(uid, bridge.javaClass.getMethod("getUserID").apply { isAccessible = true }.invoke(bridge))
        bridge.javaClass.getMethod("closeWindow").apply { isAccessible = true }.invoke(bridge)
        waitFor("the form to close") { form.isFinishing }
    }
}
