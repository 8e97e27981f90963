/*
 * Robolectric tests of the admin app, which runs under its own package with a fixed admin ID and
 * six pager pages. The tests drive the push page and the users page through their widgets and
 * check each result against the admin API through station(...). They poll with waitFor because the
 * pages answer from background network calls. Data is made unique with System.nanoTime, so
 * repeated runs against the same server do not collide.
 */
package com.torrelin.app

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.background.systemjob.SystemJobService
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The admin app, com.torrelin.admin (run by the pom's admin-app execution). */
@RunWith(RobolectricTestRunner::class)
class AdminAppTest {

    @Test
    fun startsWithTheAdminIdAndSixPages() {
        val activity = launchApp()
        assertEquals("com.torrelin.admin", activity.packageName)
        assertEquals("VERDI-ADMIN", activity.getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE).getString("user_uid", ""))
        assertEquals(6, activity.findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount)
        // resolveService returns null for a service the manifest does not declare, so this proves
        // WorkManager's job service is merged into the admin app.
        assertNotNull(activity.packageManager.resolveService(Intent().setClassName(activity, SystemJobService::class.java.name), 0))
        activity.page(4, PushAdminFragment::class.java)
        activity.page(5, AdminUsersFragment::class.java)
    }

    @Test
    fun pushPageSendsAMessageToAllAndRefusesAnEmptyOne() {
        val page = launchApp().page(4, PushAdminFragment::class.java)
        // Reading the push id before and after proves that a message of two spaces counts as empty
        // and sends nothing.
        val before = JSONObject(station("$ADMIN_API?action=get_push")).getLong("id")
        page.findViewById<EditText>(R.id.editPushMessage).setText("  ")
        page.findViewById<android.view.View>(R.id.btnSendPush).performClick()
        assertEquals("Scrivi un messaggio!", ShadowToast.getTextOfLatestToast())
        assertEquals(before, JSONObject(station("$ADMIN_API?action=get_push")).getLong("id"))

        // The unique text means that finding it on the server proves this run sent it.
        val message = "Stasera diretta speciale ${System.nanoTime()}"
        page.findViewById<EditText>(R.id.editPushMessage).setText(message)
        page.findViewById<android.view.View>(R.id.btnSendPush).performClick()
        waitFor("the push to be sent") { ShadowToast.getTextOfLatestToast() == "Messaggio inviato con successo!" }
        assertEquals(message, JSONObject(station("$ADMIN_API?action=get_push")).getString("message"))

        // the server answers after the user has left the page
        page.findViewById<EditText>(R.id.editPushMessage).setText("$message bis")
        page.findViewById<android.view.View>(R.id.btnSendPush).performClick()
        // The sleep lets the request go out before leavePage. Idling the main looper then delivers
        // the answer to a page that is gone, which must not throw, and the server must still have
        // stored the message.
        Thread.sleep(1000)
        page.leavePage()
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle()
        assertEquals("$message bis", JSONObject(station("$ADMIN_API?action=get_push")).getString("message"))
    }

    @Test
    fun usersPageListsARegisteredIdAndEnablesAndRevokesIt() {
        // An 8-character ID is registered through check_uid before the page opens, so the list the
        // page loads includes it.
        val uid = "U" + System.nanoTime().toString().takeLast(7)
        station("$ADMIN_API?action=check_uid&uid=$uid")
        val page = launchApp().page(5, AdminUsersFragment::class.java)
        val list = page.findViewById<RecyclerView>(R.id.rvUsers)
        // A lambda rather than a value, because each refresh rebinds the list and replaces its row
        // views.
        val row = { rows(list).first { it.text(R.id.txtAdminUserUid) == "UID: $uid" } }
        waitFor("the registered ID") { rows(list).any { it.text(R.id.txtAdminUserUid) == "UID: $uid" } }
        // The count label must match the length of the server's full user list.
        val count = JSONArray(station("$ADMIN_API?key=YOUR_ADMIN_KEY&action=get_users")).length()
        assertEquals("TOTALE UTENTI: $count", page.text(R.id.txtUserCount))

        row().findViewById<android.view.View>(R.id.btnAdminToggleUser).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (org.robolectric.Shadows.shadowOf(dialog).view as EditText).setText("Luca")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the ID to become admin") { row().text(R.id.txtAdminUserStatus) == "STATO: ADMIN (Luca)" }
        assertEquals(1, JSONObject(station("$ADMIN_API?action=check_uid&uid=$uid")).getInt("is_admin"))

        // On an admin the same button revokes with no dialog press, and is_admin returns to 0.
        row().findViewById<android.view.View>(R.id.btnAdminToggleUser).performClick()
        waitFor("the ID to be revoked") { row().text(R.id.txtAdminUserStatus) == "STATO: USER" }
        assertEquals(0, JSONObject(station("$ADMIN_API?action=check_uid&uid=$uid")).getInt("is_admin"))
    }
}
