/*
 * Sets up the main screen. It shows the splash screen, makes sure a local user id exists and is
 * reported once to the admin API, creates two notification channels and asks for notification
 * permission. It then builds a pager whose page count depends on admin status, which comes from
 * the package name or from the is_admin_unlocked flag in batticuore_settings. A background check
 * of the stored uid can flip that flag and rebuild the pager on the UI thread. onCreate calls
 * ensureLocalUserId before checkAdminStatusRemotely, so the check reads a uid that has already
 * been written.
 */
package com.torrelin.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.torrelin.app.databinding.ActivityMainBinding

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.text.Charsets

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    private val whatsappChannel = "https://whatsapp.com/channel/CHANNEL_ID_PLACEHOLDER"

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen has to be installed before super.onCreate for the splash screen
        // library to take over the launch theme.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // The launcher must be registered during onCreate, before the activity starts. Its result
        // is ignored, so a refusal only means notifications stay hidden.
        requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

        // Genera l'ID locale prima di tutto
        ensureLocalUserId()

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        createNotificationChannelsIfNeeded()
        askNotificationPermissionIfNeeded()
        
        // Controllo remoto: se questo ID è Admin, sblocca le pagine admin
        checkAdminStatusRemotely()

        setupViewPager()
        setupHeaderButtons()
        PushWorker.enqueue(this)
    }

    private fun askNotificationPermissionIfNeeded() {
        // Below Android 13, posting notifications needs no runtime permission, so nothing is
        // asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val perm = Manifest.permission.POST_NOTIFICATIONS
        if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(perm)
        }
    }

    private fun createNotificationChannelsIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = getSystemService(NotificationManager::class.java)

        // The alerts channel is high importance with badge, lights, vibration and full lockscreen
        // content, while the playback channel is low importance and silent.
        val alertsId = "batticuore_alerts_v4"
        val alertsName = "Avvisi e Brani"
        nm.createNotificationChannel(
            NotificationChannel(alertsId, alertsName, NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Notifiche per nuovi brani e messaggi dalla radio"
                setShowBadge(true)
                lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
                enableVibration(true)
                enableLights(true)
            }
        )

        val playbackId = "batticuore_playback_v4"
        val playbackName = "Controllo Radio"
        nm.createNotificationChannel(
            NotificationChannel(playbackId, playbackName, NotificationManager.IMPORTANCE_LOW).apply {
                description = "Controlli riproduzione Onda Serena"
                setShowBadge(false)
                // Passing null for sound and attributes keeps playback control updates from making
                // any sound.
                setSound(null, null)
            }
        )
    }

    private fun ensureLocalUserId() {
        val prefs = getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE)
        // This is a substring match, so any package name containing the admin id counts as the
        // admin build.
        val isAdminPackage = packageName.contains("com.torrelin.admin", ignoreCase = true)
        
        // The default is an empty string and the value is trimmed, so a stored value made only of
        // spaces is treated as missing.
        val currentUid = prefs.getString("user_uid", "")?.trim().orEmpty()
        
        if (isAdminPackage) {
            // The admin build always gets a fixed uid and unlocked admin pages, and returns before
            // any uid is sent to the server.
            prefs.edit().putString("user_uid", "VERDI-ADMIN").apply()
            prefs.edit().putBoolean("is_admin_unlocked", true).apply()
            return
        }

        // Per l'app normale: se non esiste un UID valido, ne crea uno nuovo (8 cifre)
        val uid = if (currentUid.isEmpty() || !prefs.contains("user_uid")) {
            // Takes the first 8 characters of a random UUID, which are hex digits. For example,
            // 3f9a2b1c becomes 3F9A2B1C.
            val randomId = java.util.UUID.randomUUID().toString().substring(0, 8).uppercase(Locale.getDefault())
            prefs.edit().putString("user_uid", randomId).apply()
            randomId
        } else {
            currentUid
        }
        
        // Invia l'UID al server per validazione automatica (una sola volta)
        maybeSendUidToServer(uid)
    }

    private fun maybeSendUidToServer(uid: String) {
        // A blank uid, or one made of eight dashes, is never sent.
        if (uid.isBlank() || uid == "--------") return
        val prefs = getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE)
        val alreadySent = prefs.getBoolean("user_uid_sent", false)
        if (alreadySent) return

        // Esegui in background per non bloccare la UI
        kotlin.concurrent.thread {
            try {
                val url = "https://www.ondaserena.example/admin/api/api_admin_app.php?action=check_uid&uid=" + java.net.URLEncoder.encode(uid, "UTF-8")
                val conn = java.net.URL(url).openConnection()
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                conn.getInputStream().use { input ->
                    val buffer = ByteArray(256)
                    // Up to 256 bytes are read only to make the request complete; the response
                    // body is discarded.
                    input.read(buffer) // Leggiamo solo per triggerare la chiamata
                }
                // The flag is set only after a successful read, so a failure leaves it false and
                // the next launch tries again.
                prefs.edit().putBoolean("user_uid_sent", true).apply()
            } catch (e: Exception) {
                // Fallimento silenzioso, riproveremo al prossimo giro
            }
        }
    }

    private fun setupViewPager() {
        val prefs = getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE)
        val isAdminPackage = packageName.contains("com.torrelin.admin", ignoreCase = true)
        val isAdminActive = prefs.getBoolean("is_admin_unlocked", false)

        // Pages map by position: 0 settings, 1 player, 2 dediche, 3 admin, 4 push admin, 5 admin
        // users. An unlocked uid gets four pages, adding only the admin page, while the admin
        // build gets all six.
        val pagesCount = when {
            isAdminPackage -> 6
            isAdminActive -> 4
            else -> 3
        }

        // Controllo periodico delle nuove dediche, solo dove le pagine admin sono attive
        if (pagesCount > 3) {
            // Fifteen minutes is the shortest interval WorkManager allows for periodic work. KEEP
            // leaves an existing schedule untouched, so rebuilding the pager does not restart it.
            WorkManager.getInstance(this).enqueueUniquePeriodicWork("admin_dediche_check", ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<DedicheWorker>(15, TimeUnit.MINUTES).build())
        }

        val adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = pagesCount

            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> SettingsFragment()
                    1 -> PlayerFragment()
                    2 -> DedicheFragment()
                    3 -> AdminFragment()
                    4 -> PushAdminFragment()
                    else -> AdminUsersFragment()
                }
            }
        }

        // The current page is read before the adapter is replaced, so a rebuild can keep the user
        // on the same page.
        val currentPos = binding.viewPager.currentItem
        binding.viewPager.adapter = adapter
        
        val safePos = currentPos.coerceIn(0, pagesCount - 1)
        // Going from 6 pages to 3 with page 5 open moves to page 2. A position of 0, which
        // includes a fresh pager, opens page 1 instead.
        binding.viewPager.setCurrentItem(if (safePos == 0 && pagesCount > 1) 1 else safePos, false)
    }

    /**
     * Controlla sul server se l'UID attuale ha i permessi admin
     */
    private fun checkAdminStatusRemotely() {
        val isAdminPackage = packageName.contains("com.torrelin.admin", ignoreCase = true)
        // The admin build is always unlocked locally, so no server check is made.
        if (isAdminPackage) return

        val prefs = getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE)
        val uid = prefs.getString("user_uid", "")?.trim().orEmpty()
        if (uid.isEmpty() || uid == "--------") return

        kotlin.concurrent.thread {
            try {
                val url = "https://www.ondaserena.example/admin/api/api_admin_app.php?action=check_uid&uid=" + java.net.URLEncoder.encode(uid, "UTF-8")
                val conn = java.net.URL(url).openConnection()
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                val res = conn.getInputStream().bufferedReader(Charsets.UTF_8).use { it.readText() }
                val json = org.json.JSONObject(res)
                // Admin status is accepted in three forms: is_admin as the number 1, is_admin as
                // true, or admin as true. Any other response counts as not admin and locks the
                // pages again.
                val isAdmin = json.optInt("is_admin", 0) == 1 || json.optBoolean("is_admin", false) || json.optBoolean("admin", false)

                val activeNow = prefs.getBoolean("is_admin_unlocked", false)
                // The flag is written and the pager rebuilt only when the status changes, so an
                // unchanged answer does not reset the visible page.
                if (isAdmin != activeNow) {
                    prefs.edit().putBoolean("is_admin_unlocked", isAdmin).apply()
                    
                    // Su thread UI ricarichiamo l'adapter
                    runOnUiThread {
                        // setupViewPager changes views, so it has to run on the UI thread.
                        setupViewPager()
                    }
                }
            } catch (e: Exception) {
                // Errore di connessione: non togliamo i permessi se eravamo già dentro
            }
        }
    }

    private fun setupHeaderButtons() {
        binding.btnWhatsappHeader.setOnClickListener { openUrl(whatsappChannel) }
        binding.btnFacebook.setOnClickListener { openUrl("https://www.facebook.com/ondaserena") }
        binding.btnInstagram.setOnClickListener { openUrl("https://www.instagram.com/onda.serena") }
        binding.btnTelegram.setOnClickListener { openUrl("https://t.me/ondaserena") }
    }

    private fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (_: Exception) {
        }
    }
}
