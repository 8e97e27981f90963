/*
 * Tests the admin page, which appears as a fourth pager page once the server marks the stored ID
 * as admin. adminPage registers a fresh ID, promotes it, stores it as user_uid, launches the app
 * and waits for four pages. The tests approve and delete pending dedications, skip a song, read
 * the history, search, request a song and check the queue, each against the admin API. Two steps
 * let a network answer arrive after the view has changed, to check the page copes.
 */
package com.torrelin.app

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import java.time.Duration
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The admin page, in the app of an ID that the station made admin. */
@RunWith(RobolectricTestRunner::class)
class AdminFragmentTest {
    /**
     * Sent as key= on the admin API calls that require it.
     */
    private val key = "YOUR_ADMIN_KEY"

    @Test
    fun showsTheListenersAndApprovesOrDeletesTheDedicheWaiting() {
        // The tag makes both recipients unique, so rows from earlier runs cannot match.
        val tag = System.nanoTime().toString()
        sendDedica("Anna", "Ok$tag", "Auguri")
        sendDedica("Paolo", "No$tag", "Ciao")
        val page = adminPage()
        val list = page.findViewById<RecyclerView>(R.id.rvAdminMain)
        // Finds a row by the end of its sender line, PER: followed by the recipient and tag.
        // Returns null once the row has left the list.
        val row = { to: String -> rows(list).firstOrNull { it.text(R.id.txtAdminMittente).endsWith("PER: $to$tag") } }
        waitFor("the dediche waiting") { row("Ok") != null && row("No") != null }
        assertEquals("ASCOLTATORI: ${listeners()}", page.text(R.id.txtAdminListeners))

        row("Ok")!!.findViewById<View>(R.id.btnApproveDedica).performClick()
        waitFor("the approval") { row("Ok") == null }
        // An approved dedication appears in the public list. A deleted one must be in neither the
        // public list nor the pending list.
        assertTrue(station("https://www.radio-station.example/api-dediche.php").contains("Ok$tag"))
        row("No")!!.findViewById<View>(R.id.btnDeleteDedica).performClick()
        waitFor("the deletion") { row("No") == null }
        assertFalse(station("https://www.radio-station.example/api-dediche.php").contains("No$tag"))
        assertFalse(station("$ADMIN_API?key=$key&action=list").contains("No$tag"))
    }

    @Test
    fun searchesAndRequestsSongsShowsQueueAndHistoryWithoutJinglesAndSkips() {
        val page = adminPage()
        val list = page.findViewById<RecyclerView>(R.id.rvAdminMain)
        val tabs = page.findViewById<TabLayout>(R.id.adminTabs)
        val titles = { rows(list).map { it.text(R.id.txtSongTitle) } }

        val before = onAir()
        page.findViewById<View>(R.id.btnAdminSkip).performClick()
        confirm()
        // The skip waits for a confirmation dialog, and confirm presses its yes button.
        waitFor("the skip") { onAir() != before }
        // the jingle goes on air and off again, into the history
        while (!station("$ADMIN_API?key=$key&action=history").contains("Jingle")) station("$ADMIN_API?key=$key&action=skip")
        // Tab 3 is the history, whose rows must include the skipped song and no title containing
        // Jingle.
        tabs.getTabAt(3)!!.select()
        waitFor("the history") { titles().contains(before) }
        assertFalse(titles().any { it.contains("Jingle") })

        // the page's 30-second refresh of the history answers once the user is on the search tab
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        Thread.sleep(1000)
        tabs.getTabAt(1)!!.select()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.searchContainer).visibility)
        val search = page.findViewById<EditText>(R.id.editSearchSongs)
        search.setText("ma")
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), titles())
        // The query "mattino" must find exactly one song.
        search.setText("mattino")
        waitFor("the songs found") { titles() == listOf("Luce del Mattino") }
        ShadowToast.reset() // the skip above showed the same toast
        rows(list)[0].findViewById<View>(R.id.btnSongAction).performClick()
        confirm()
        waitFor("the request") { ShadowToast.getTextOfLatestToast() == "Comando OK" }
        val queue = JSONArray(station("$ADMIN_API?key=$key&action=queue"))
        // The requested song must be last in the server's queue.
        assertEquals("Luce del Mattino", queue.getJSONObject(queue.length() - 1).getJSONObject("song").getString("title"))

        tabs.getTabAt(2)!!.select()
        waitFor("the queue") { titles().contains("Luce del Mattino") }
        // Queue rows carry their time after an alarm-clock sign.
        assertTrue(rows(list).first { it.text(R.id.txtSongTitle) == "Luce del Mattino" }.text(R.id.txtSongTime).startsWith("⏰ "))

        // a search that answers after the user has left the page
        tabs.getTabAt(1)!!.select()
        search.setText("notte")
        Thread.sleep(1000)
        // The sleep lets the search go out. Idling then delivers its result after leavePage, which
        // must pass without an exception.
        page.leavePage()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Order matters: the ID must be admin on the server and stored in prefs before launchApp.
     * commit writes the prefs synchronously, and the pager grows to four pages only
     * asynchronously.
     */
    private fun adminPage(): View {
        val uid = "A" + System.nanoTime().toString().takeLast(7)
        station("$ADMIN_API?action=check_uid&uid=$uid")
        station("$ADMIN_API?key=$key&action=set_admin&uid=$uid&status=1&nome=Regia")
        RuntimeEnvironment.getApplication().getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE)
            .edit().putString("user_uid", uid).commit()
        val activity = launchApp()
        waitFor("the admin page") { activity.findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount == 4 }
        return activity.page(3, AdminFragment::class.java)
    }

    /**
     * Presses the yes button of the latest dialog. It throws when no dialog is showing.
     */
    private fun confirm() = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).findViewById<View>(R.id.dialogYes).performClick()

    /**
     * Title of the song on air according to the now-playing API.
     */
    private fun onAir() = nowPlayingSong().getString("title")
}
