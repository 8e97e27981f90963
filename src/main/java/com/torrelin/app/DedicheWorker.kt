/*
 * Polls the admin API in the background under WorkManager and posts a notification when the first
 * entry of the returned dediche list is newer than the last one announced. doWork downloads and
 * parses the JSON, then compares the entry id with last_dedica_id in the batticuore_settings
 * preferences. If the id is newer, it saves the id and then calls showNotification.
 * showNotification makes sure the channel exists and builds a notification that opens MainActivity
 * when tapped. Any exception during the fetch or parse asks WorkManager to retry the run later.
 */
package com.torrelin.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import java.net.URL

import org.json.JSONObject

class DedicheWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    private val CHANNEL_ID = "nuove_dediche_channel"
    private val ADMIN_API_URL = "https://www.ondaserena.example/admin/api/api_admin_app.php"
    private val ADMIN_KEY = "ADMIN_KEY_PLACEHOLDER"

    override fun doWork(): Result {
        return try {
            val url = URL("$ADMIN_API_URL?key=$ADMIN_KEY&action=list")
            val json = JSONObject(url.readText())
            
            // If the success key is missing, getBoolean throws and the run is retried; if success
            // is false, the run ends as a success and nothing is shown.
            if (json.getBoolean("success")) {
                val dediche = json.getJSONArray("dediche")
                if (dediche.length() > 0) {
                    // Controlla se c'è l'ultima dedica
                    val lastDedica = dediche.getJSONObject(0)
                    val mittente = lastDedica.optString("nome_mittente", "Qualcuno")
                    val messaggio = lastDedica.optString("messaggio", "")
                    
                    // Only a dedica newer than the last one notified is announced, and its id is
                    // stored first, as with the admin pushes.
                    val prefs = applicationContext.getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE)
                    val dedicaId = lastDedica.optLong("id", 0L)
                    // Ids compare as numbers. With 57 stored, an entry with id 58 stores 58 and
                    // notifies. An id of 57, or a missing id that reads as 0, does nothing.
                    if (dedicaId > prefs.getLong("last_dedica_id", 0L)) {
                        prefs.edit().putLong("last_dedica_id", dedicaId).apply()
                        showNotification(mittente, messaggio)
                    }
                }
            }
            Result.success()
        } catch (e: Exception) {
            // Network failures, malformed JSON and a missing dediche array all end here, so
            // WorkManager reschedules the run with backoff.
            Result.retry()
        }
    }

    private fun showNotification(mittente: String, messaggio: String) {
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Creating a channel whose id already exists leaves the user's settings for it unchanged,
        // so running this on every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Nuove Dediche",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }

        val intent = Intent(applicationContext, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_email)
            .setContentTitle("Nuova dedica da $mittente")
            .setContentText(messaggio)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // Because the notification id is fixed, each new dedica replaces the previous notification
        // instead of adding another.
        notificationManager.notify(2001, notification)
    }
}
