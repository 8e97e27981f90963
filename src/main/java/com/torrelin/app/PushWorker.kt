/*
 * Polls a server endpoint for the latest admin message and shows each new one once as a local
 * notification. enqueue schedules one unique periodic job, every 15 minutes, on a connected
 * network. Each doWork run fetches JSON and compares its id with the last id kept in shared
 * preferences. It stores a newer id and then posts the notification. Any exception returns retry,
 * so WorkManager runs the work again later.
 */
package com.torrelin.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.net.URL
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class PushWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val apiUrl = "https://www.station.example/admin/api/api_admin_app.php?action=get_push"

        return try {
            val url = URL(apiUrl)
            val response = url.readText()
            val json = JSONObject(response)

            // A missing id reads as 0 and a missing message as "", so either one skips the
            // notification and the run still succeeds.
            val msgId = json.optLong("id", 0)
            val message = json.optString("message", "")

            if (msgId > 0 && message.isNotEmpty()) {
                val prefs = applicationContext.getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE)
                val lastId = prefs.getLong("last_admin_push_id", 0L)

                // Only strictly larger ids notify: with a stored id of 7, a reply of 7 does
                // nothing and 8 notifies and stores 8. The id is saved before posting, so later
                // polls of the same message stay silent.
                if (msgId > lastId) {
                    prefs.edit().putLong("last_admin_push_id", msgId).apply()
                    sendNotification(message)
                }
            }
            
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }

    private fun sendNotification(message: String) {
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On Android 8 and later, a notification is displayed only if a channel with this id is
        // registered.
        val channelId = "batticuore_alerts_v4"
        
        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle("AVVISO ONDA SERENA")
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_notification_small)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(Notification.DEFAULT_ALL)
            .setAutoCancel(true)
            .build()

        // The fixed id makes each new message replace the previous notification rather than
        // stacking.
        notificationManager.notify(3003, notification)
    }

    companion object {
        fun enqueue(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Controllo ogni 15 minuti
            val request = PeriodicWorkRequestBuilder<PushWorker>(15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build()

            // KEEP leaves an existing schedule untouched, so repeated calls do not restart the
            // 15-minute period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "admin_push_check",
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }
    }
}
