package com.torrelin.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.background.systemjob.SystemJobService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Test
    fun pushCheckPostsANewPushOnce() {
        val message = "Prova push ${System.nanoTime()}"
        station("$ADMIN_API?key=YOUR_ADMIN_KEY&action=push&msg=" + java.net.URLEncoder.encode(message, "UTF-8"))
        launchApp()
        waitFor("the push notification") { notifications.getNotification(3003) != null }
        assertEquals(message, notifications.getNotification(3003).extras.getString("android.text"))

        app.getSystemService(NotificationManager::class.java).cancelAll()
        runOnce(PushWorker::class.java)
        assertNull(notifications.getNotification(3003))
        // each later period runs through WorkManager's job service
        assertNotNull(app.packageManager.resolveService(Intent().setClassName(app, SystemJobService::class.java.name), 0))
    }

    @Test
    fun dedicheCheckPostsTheNewestDedicaWaitingWhereTheAdminPagesAreOn() {
        val uid = "ADM" + System.nanoTime().toString().takeLast(5)
        station("$ADMIN_API?action=check_uid&uid=$uid")
        station("$ADMIN_API?key=YOUR_ADMIN_KEY&action=set_admin&uid=$uid&status=1&nome=Test")
        sendDedica("Giulia", "Marco", "Buon compleanno")
        app.getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE).edit().putString("user_uid", uid).commit()
        launchApp()
        waitFor("the dedica notification") { notifications.getNotification(2001) != null }
        assertEquals("Nuova dedica da Giulia", notifications.getNotification(2001).extras.getString("android.title"))

        app.getSystemService(NotificationManager::class.java).cancelAll()
        runOnce(DedicheWorker::class.java)
        assertNull("the same dedica is not new", notifications.getNotification(2001))
    }

    private fun runOnce(worker: Class<out androidx.work.ListenableWorker>) {
        val request = OneTimeWorkRequest.from(worker)
        WorkManager.getInstance(app).enqueue(request)
        waitFor("the worker to finish") { WorkManager.getInstance(app).getWorkInfoById(request.id).get()?.state == WorkInfo.State.SUCCEEDED }
    }
}
