/*
 * Streams one internet radio station through ExoPlayer inside a foreground service and mirrors
 * playback into a media session and an ongoing media notification. Intents PLAY, PAUSE and STOP
 * from the notification actions, along with media session callbacks, drive playback. Network,
 * error and end-of-stream events feed scheduleRetry, and the flags userStopped, isStopping,
 * isRetrying and isPlaying gate every retry. A main-thread handler runs a 10-second loop that
 * polls a console live-status JSON, then a now-playing JSON, on background threads, updating
 * title, artist and cover and sending alerts; it also polls an admin push endpoint while playing.
 * Every stop path goes through stopServiceInternal, which sets isStopping so later loops, retries
 * and listeners do nothing.
 */
package com.torrelin.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import org.json.JSONObject

class RadioService : Service() {

    /**
     * Created in onCreate and released in onDestroy; every other use goes through ?. so a null
     * session is skipped.
     */
    private var mediaSession: MediaSessionCompat? = null
    /**
     * Assigned in onCreate after the media session is built; the PAUSE intent and the session's
     * onPause call it directly.
     */
    private lateinit var player: ExoPlayer
    /**
     * Main-looper handler shared by the update loop, the retry runnable, the delayed hard resume
     * and notification updates posted from worker threads; stopServiceInternal clears all of them
     * at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Partial wake lock, held only between onIsPlayingChanged(true) and the next false or stop, so
     * the CPU keeps decoding with the screen off.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null

    // Costanti Notifiche v4
    private val CHANNEL_PLAYBACK = "batticuore_playback_v4"
    /**
     * Channel for the alert notifications, which use ids 999 (live start), 2002 (song change) and
     * 3003 (admin message), so each kind replaces its own previous alert.
     */
    private val CHANNEL_ALERTS = "batticuore_alerts_v4"
    /**
     * Shared by startForeground, notify and cancel, so the ongoing playback notification is
     * replaced in place, never duplicated.
     */
    private val NOTIFICATION_ID = 1001

    // URL di stream e push
    private val BASE_STREAM_URL = "https://radio-admin.example/listen/station/radio.mp3"
    /**
     * Polled by checkAdminPush on each loop tick while playing.
     */
    private val ADMIN_PUSH_URL = "https://www.station-site.example/admin/api/api_admin_app.php?action=get_push"

    /**
     * currentTitle, currentArtist and currentCover are written by the metadata threads and read by
     * buildPlaybackNotification on the main thread.
     */
    private var currentTitle = ""
    private var currentArtist = ""
    private var currentCover: Bitmap? = null
    /**
     * Mirrors ExoPlayer's isPlaying, which is also false while buffering; stopServiceInternal
     * forces it to false.
     */
    private var isPlaying = false
    /**
     * Set only by the STOP intent; cleared again by prepareAndPlay and by the PLAY intent.
     */
    private var userStopped = false
    /**
     * True from scheduleRetry until the retry runs or playback starts; while true, further
     * scheduleRetry calls return early, so only one retry is pending.
     */
    private var isRetrying = false
    /**
     * isLiveMode comes from the console JSON; lastAzuraLiveMode keeps the previous now-playing
     * live flag so a false-to-true edge can be detected.
     */
    private var isLiveMode = false
    private var lastAzuraLiveMode = false
    private var isStopping = false // impedisce riavvii durante l'arresto del servizio
    /**
     * The first successful admin poll in a service instance only records the message id, without
     * alerting.
     */
    private var isFirstPushCheck = true

    // =========================================================================
    // Listener per monitorare la rete istantaneamente
    // =========================================================================
    private val networkReceiver = object : BroadcastReceiver() {
        // Fires on the connectivity broadcast registered in onCreate; the short 1 s delay reacts
        // quickly when the network comes back.
        override fun onReceive(context: Context, intent: Intent) {
            if (userStopped) return

            // Se la rete torna e il player è fermo senza retry in corso, riprova tra 1s
            if (isNetworkAvailable() && !isPlaying && !isStopping && !isRetrying) {
                scheduleRetry(1000)
            }
        }
    }

    // Aggiorna i metadati ogni 10s e, durante la riproduzione, controlla i push dell'amministrazione
    private val updateRunnable = object : Runnable {
        // Runs on the main thread and reschedules itself every 10 s; once isStopping is set it
        // stops reposting, and stopServiceInternal also removes any pending run.
        override fun run() {
            if (!isStopping) {
                updateNowPlayingForNotification()
                if (isPlaying) checkAdminPush()
                handler.postDelayed(this, 10000)
            }
        }
    }

    // Stato della diretta dalla console
    private var liveStreamerTitle = ""
    /**
     * Fields parsed from the console JSON while it reports a fresh live; all are cleared together
     * whenever live ends.
     */
    private var liveNomeInOnda = ""
    private var liveTitoloCanzone = ""
    private var liveCoverUrl = ""
    private var lastLiveUpdatedAt = ""

    // Ogni aggiornamento riceve un token: i risultati di aggiornamenti superati vengono scartati
    private val notifUpdateToken = AtomicLong(0)
    /**
     * Last trimmed streamer name from the now-playing endpoint, used to detect a speaker change.
     */
    private var lastAzuraStreamerName = ""

    /**
     * Channels must exist before the startForeground call at the end of this method, because the
     * notification targets CHANNEL_PLAYBACK.
     */
    override fun onCreate() {
        super.onCreate()
        createNotificationChannels()
        userStopped = false

        // 1. Inizializza i blocchi hardware
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TorreLin::WakeLock")
        wifiLock = (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
            .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "TorreLin::WifiLock")

        // 2. Registra il listener rete
        try {
            // If registration fails, the exception is swallowed and only error and end-of-stream
            // retries remain.
            registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        } catch (e: Exception) {}

        // 3. Inizializza Session Multimediale (Notifica + Bluetooth)
        mediaSession = MediaSessionCompat(this, "TorreLinSession").apply {
            // The session callbacks route hardware and Bluetooth buttons into the same paths as
            // the notification intents.
            isActive = true
            setCallback(object : MediaSessionCompat.Callback() {
                override fun onPlay() { prepareAndPlay() }
                override fun onPause() { player.pause() }
                override fun onStop() { stopServiceInternal() }
            })
        }

        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .build()

        // Passing true lets ExoPlayer manage audio focus, and noisy-audio handling pauses playback
        // when headphones are unplugged.
        player = ExoPlayer.Builder(this)
            .setAudioAttributes(audioAttributes, true)
            .setHandleAudioBecomingNoisy(true)
            .build()

        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) {
                // A play that starts while the service is shutting down is cancelled at once, and
                // no state or notification is updated.
                if (isStopping && playing) {
                    player.pause()
                    return
                }
                isPlaying = playing
                // Position -1 marks an unknown position for the live stream, and the three actions
                // stay advertised in every state.
                mediaSession?.setPlaybackState(PlaybackStateCompat.Builder()
                    .setState(if (playing) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED, -1, 1f)
                    .setActions(PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP)
                    .build())

                if (playing) {
                    // Once audio flows, any pending retry is cancelled and the retry flag is
                    // cleared so later failures can schedule again.
                    acquireLocks()
                    handler.removeCallbacks(retryRunnable)
                    isRetrying = false
                } else {
                    // Locks are dropped on every non-playing transition, including pause and
                    // buffering.
                    releaseLocks()
                }
                // Rebuilds the notification so its first action switches between pause and play.
                updateNotification()
            }

            override fun onPlaybackStateChanged(state: Int) {
                if (isStopping) return
                // A live stream that ends while not user-stopped is retried after the default 5 s.
                if (state == Player.STATE_ENDED && !userStopped && !isPlaying && !isRetrying) {
                    scheduleRetry()
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                // Player errors, such as a dropped connection, retry after 2 s; scheduleRetry
                // ignores the call if a retry is already pending.
                if (!isStopping && !userStopped) scheduleRetry(2000)
            }
        })

        // Runs the first metadata poll immediately instead of waiting 10 s.
        handler.post(updateRunnable)
        // Promotes the service to the foreground in onCreate with the current, possibly empty,
        // metadata.
        startForeground(NOTIFICATION_ID, buildPlaybackNotification())
    }

    /**
     * Reports true only when the active network has the internet capability; a missing service,
     * network or capabilities, or any exception, yields false.
     */
    private fun isNetworkAvailable(): Boolean {
        return try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (_: Exception) { false }
    }

    /**
     * Starts playback from scratch; every retry and the PLAY paths reach the player through here.
     */
    private fun prepareAndPlay() {
        if (isStopping) return

        // Clears any pending retry first, so this attempt replaces it and does not run alongside
        // it.
        userStopped = false
        handler.removeCallbacks(retryRunnable)
        isRetrying = false

        // CONTROLLO INTERNO: Se la rete è effettivamente assente, pianifica retry senza appendere l'app
        if (!isNetworkAvailable()) {
            // When offline, no stream is opened and the retry loop takes over after the default 5
            // s.
            scheduleRetry()
            return
        }

        // Appends the current milliseconds as the t parameter, so every attempt requests a
        // distinct URL and no cached response is reused.
        val freshUrl = "$BASE_STREAM_URL?t=${System.currentTimeMillis()}"
        // Stopping and clearing first drops the old buffer, so playback restarts at the current
        // live point.
        player.stop()
        player.clearMediaItems()
        player.setMediaItem(MediaItem.fromUri(freshUrl))
        player.prepare()
        player.play()
    }

    // =========================================================================
    // Sistema di Retry
    // =========================================================================
    private val retryRunnable = Runnable {
        if (!userStopped && !isStopping && !isPlaying) prepareAndPlay()
        isRetrying = false
    }

    /**
     * Delays used by callers: 1000 ms on network return, 2000 ms on player error, and the 5000 ms
     * default for end of stream and no network.
     */
    private fun scheduleRetry(delay: Long = 5000) {
        if (userStopped || isStopping || isRetrying || isPlaying) return
        isRetrying = true
        handler.removeCallbacks(retryRunnable)
        handler.postDelayed(retryRunnable, delay)
    }

    /**
     * The isHeld checks keep each lock acquired at most once, since a repeated acquire would need
     * a matching repeated release.
     */
    private fun acquireLocks() {
        try {
            if (wakeLock?.isHeld == false) wakeLock?.acquire()
            if (wifiLock?.isHeld == false) wifiLock?.acquire()
        } catch (_: Exception) {}
    }

    /**
     * Releases only what is held, so repeated pause events and onDestroy can call this freely.
     */
    private fun releaseLocks() {
        try {
            if (wakeLock?.isHeld == true) wakeLock?.release()
            if (wifiLock?.isHeld == true) wifiLock?.release()
        } catch (_: Exception) {}
    }

    // =========================================================================
    // Gestione Comandi Master
    // =========================================================================
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent means the system restarted the service; if nothing is playing, the service
        // shuts down instead of idling in the foreground.
        if (intent == null) {
            if (!isPlaying) stopServiceInternal()
            return START_NOT_STICKY
        }
        when (intent.action) {
            "PLAY" -> if (!isPlaying) {
                userStopped = false
                isStopping = false
                isRetrying = false
                handler.removeCallbacks(retryRunnable)
                prepareAndPlay()
            }
            "PAUSE" -> player.pause()
            "STOP" -> {
                // Marks the stop as user-initiated, so the network receiver and player errors no
                // longer schedule retries.
                userStopped = true
                stopServiceInternal()
            }
        }
        return START_NOT_STICKY
    }

    /**
     * Idempotent: the first call sets isStopping and later calls return at once, so the session
     * callback, STOP and onTaskRemoved can overlap.
     */
    private fun stopServiceInternal() {
        if (isStopping) return
        isStopping = true
        isPlaying = false
        isRetrying = false

        // Removes the update loop, pending retries, delayed hard resumes and queued notification
        // updates in one call.
        handler.removeCallbacksAndMessages(null)
        player.stop()
        player.clearMediaItems()
        releaseLocks()
        mediaSession?.isActive = false

        // Removes the foreground notification, and the explicit cancel also clears it if it was
        // re-posted through notify.
        stopForeground(STOP_FOREGROUND_REMOVE)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
        stopSelf()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Swiping the app away stops playback even while it is playing.
        stopServiceInternal()
        super.onTaskRemoved(rootIntent)
    }

    // =========================================================================
    // Rendering Notifiche e Metadati
    // =========================================================================
    private fun updateNotification() {
        // Skipped during shutdown so a late post from a metadata thread cannot bring the
        // notification back.
        if (isStopping) return
        val notification = buildPlaybackNotification()
        // Both startForeground and notify are attempted, each in its own try, so a refusal of one
        // does not block the other.
        try { startForeground(NOTIFICATION_ID, notification) } catch (e: Exception) {}
        try {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.notify(NOTIFICATION_ID, notification)
        } catch (e: Exception) {}
    }

    /**
     * Builds a fresh notification from the current title, cover and isPlaying each time; it keeps
     * no state of its own.
     */
    private fun buildPlaybackNotification(): Notification {
        val stopIntent = Intent(this, RadioService::class.java).apply { action = "STOP" }
        val playIntent = Intent(this, RadioService::class.java).apply { action = "PLAY" }
        val pauseIntent = Intent(this, RadioService::class.java).apply { action = "PAUSE" }

        // FLAG_IMMUTABLE is required for PendingIntents on recent platform versions, and the
        // distinct request codes keep the three service actions separate.
        val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val stopPI = PendingIntent.getService(this, 3, stopIntent, pendingFlags)
        val playPI = PendingIntent.getService(this, 1, playIntent, pendingFlags)
        val pausePI = PendingIntent.getService(this, 2, pauseIntent, pendingFlags)
        val openAppPI = PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java), pendingFlags)

        // Falls back to the app logo whenever no cover has been loaded.
        val largeIcon = currentCover ?: BitmapFactory.decodeResource(resources, R.drawable.logo_torrelin)
        val displayTitle = if (currentTitle.isEmpty()) "RADIO BATTICUORE" else currentTitle

        val builder = NotificationCompat.Builder(this, CHANNEL_PLAYBACK)
            .setContentTitle("RADIO BATTICUORE")
            .setContentText(displayTitle)
            .setLargeIcon(largeIcon)
            .setSmallIcon(R.drawable.ic_notification_small)
            .setContentIntent(openAppPI)
            .setOngoing(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOnlyAlertOnce(true)
            .setSilent(true)

        // Compact indices 0 and 1 refer to the play/pause action and the close action added below,
        // in that order.
        builder.setStyle(androidx.media.app.NotificationCompat.MediaStyle()
            .setMediaSession(mediaSession?.sessionToken)
            .setShowActionsInCompactView(0, 1))

        // Exactly one of pause or play is added, so index 0 is always the toggle.
        if (isPlaying) builder.addAction(android.R.drawable.ic_media_pause, "PAUSE", pausePI)
        else builder.addAction(android.R.drawable.ic_media_play, "PLAY", playPI)

        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "CHIUDI", stopPI)
        return builder.build()
    }

    /**
     * Each call polls on its own thread. The console live JSON takes priority; only when it does
     * not report live does the now-playing endpoint set title, artist and cover.
     */
    private fun updateNowPlayingForNotification() {
        if (isStopping) return
        val token = notifUpdateToken.incrementAndGet()
        thread {
            try {
                // ==========================================================
                // PRIORITÀ 1: CONTROLLO DIRETTA DALLA CONSOLE
                // ==========================================================
                val wasLiveBeforeConsoleCheck = isLiveMode
                try {
                    val liveUrl = "https://www.station-site.example/uploads/LIVE/RADIO/CONSOLE/JSON/live-meta.json"
                    // Dividing by 10000 changes the cache-busting value every 10 s; for example,
                    // 123456789 ms and 123459999 ms both give 12345.
                    val ts = System.currentTimeMillis() / 10000
                    val connLive = URL("$liveUrl?ts=$ts").openConnection()
                    connLive.connectTimeout = 5000
                    connLive.readTimeout = 5000
                    connLive.setRequestProperty("Cache-Control", "no-cache")
                    connLive.setRequestProperty("Pragma", "no-cache")
                    val resLive = connLive.getInputStream().bufferedReader().use { it.readText() }
                    val liveJson = JSONObject(resLive)
                    isLiveMode = liveJson.optBoolean("isLive", false)
                    val updatedAt = liveJson.optString("updatedAt", "")

                    // Una diretta con updatedAt vecchio o non leggibile non conta come attiva
                    if (isLiveMode && !isConsoleUpdatedAtFresh(updatedAt)) {
                        isLiveMode = false
                    }

                    // Diretta appena terminata: azzera lo stato live
                    if (!isLiveMode && wasLiveBeforeConsoleCheck) {
                        lastLiveUpdatedAt = ""
                        liveStreamerTitle = ""
                        liveNomeInOnda = ""
                        liveTitoloCanzone = ""
                        liveCoverUrl = ""
                        currentTitle = ""
                        currentArtist = ""
                        currentCover = null
                        try {
                            val resetMeta = MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "RADIO BATTICUORE")
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "RADIO BATTICUORE")
                                .build()
                            mediaSession?.setMetadata(resetMeta)
                        } catch (_: Exception) {}
                        try {
                            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(999)
                        } catch (_: Exception) {}
                        handler.post { if (token == notifUpdateToken.get()) updateNotification() }
                    }

                    // The 999 alert is cancelled on every non-live poll, not only on the
                    // transition.
                    if (!isLiveMode) {
                        try {
                            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            manager.cancel(999)
                        } catch (_: Exception) {}
                        // Restano dati di una diretta precedente: vanno azzerati
                        val looksLikeConsoleLive = currentArtist.startsWith("IN ONDA:", ignoreCase = true) ||
                            lastLiveUpdatedAt.isNotEmpty() ||
                            liveStreamerTitle.isNotEmpty()
                        // Leftover live data is recognised by the "IN ONDA:" artist prefix the
                        // live branch writes, or by non-empty live fields, and is cleared even
                        // without an observed transition.
                        if (looksLikeConsoleLive) {
                            lastLiveUpdatedAt = ""
                            liveStreamerTitle = ""
                            liveNomeInOnda = ""
                            liveTitoloCanzone = ""
                            liveCoverUrl = ""
                            currentTitle = ""
                            currentArtist = ""
                            currentCover = null
                            try {
                                val resetMeta = MediaMetadataCompat.Builder()
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "RADIO BATTICUORE")
                                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "RADIO BATTICUORE")
                                    .build()
                                mediaSession?.setMetadata(resetMeta)
                            } catch (_: Exception) {}
                            handler.post { if (token == notifUpdateToken.get()) updateNotification() }
                        }
                    }

                    if (isLiveMode) {
                        // Upper-cased with Locale.ROOT so the result does not depend on the device
                        // language.
                        liveStreamerTitle = liveJson.optString("streamerTitle", "RADIO BATTICUORE").uppercase(Locale.ROOT)
                        liveNomeInOnda = liveJson.optString("nomeInOnda", "")
                        liveTitoloCanzone = liveJson.optString("titoloCanzone", "")
                        // A JSON null, a missing or empty value, or the literal text "null" all
                        // select the fixed fallback cover URL.
                        val coverFromJson = if (!liveJson.isNull("coverUrl")) liveJson.optString("coverUrl", "") else ""
                        liveCoverUrl = if (coverFromJson.isNotEmpty() && coverFromJson != "null") {
                            coverFromJson
                        } else {
                            "https://www.station-site.example/uploads/LIVE/RADIO/CONSOLE/JSON/live-cover.jpg"
                        }

                        // Example: with both nomeInOnda and titoloCanzone empty, the artist
                        // becomes "LIVE" and the title becomes the upper-cased streamer title.
                        val newArtist = if (liveNomeInOnda.isNotEmpty()) "IN ONDA: $liveNomeInOnda" else "LIVE"
                        val newTitle = if (liveTitoloCanzone.isNotEmpty()) liveTitoloCanzone else liveStreamerTitle

                        // Avviso solo all'inizio della diretta, se le notifiche sono attive
                        val areNotifEnabled = getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE).getBoolean("notifications_enabled", true)
                        // Alerts only on entering live in this poll, and only if this poll is
                        // still the newest.
                        if (!wasLiveBeforeConsoleCheck && areNotifEnabled && token == notifUpdateToken.get()) {
                            sendAlertNotification(liveStreamerTitle, "Siamo in DIRETTA! Clicca per ascoltare.", 999)
                        }

                        // Nessun cambiamento: niente da aggiornare
                        if (newArtist == currentArtist && newTitle == currentTitle && updatedAt == lastLiveUpdatedAt) {
                            // Leaves the thread without a cover download or metadata push; the
                            // now-playing endpoint below is also skipped.
                            return@thread
                        }

                        currentArtist = newArtist
                        currentTitle = newTitle
                        lastLiveUpdatedAt = updatedAt

                        val livePlayerMeta = MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, newTitle)
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentArtist)
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "RADIO BATTICUORE")

                        // Cover della diretta, con updatedAt come parametro anti-cache
                        try {
                            // Example: cover ".../live-cover.jpg" with updatedAt "12345" becomes
                            // ".../live-cover.jpg?ts=12345"; if the URL already has "?", "&ts=" is
                            // used.
                            val imageUrl = if (updatedAt.isNotEmpty()) {
                                val sep = if (liveCoverUrl.contains("?")) "&" else "?"
                                liveCoverUrl + sep + "ts=" + URLEncoder.encode(updatedAt, "UTF-8")
                            } else {
                                liveCoverUrl
                            }
                            val coverConn = URL(imageUrl).openConnection()
                            coverConn.connectTimeout = 5000
                            coverConn.readTimeout = 5000
                            // decodeStream returns null for undecodable data, and the notification
                            // then falls back to the logo.
                            currentCover = coverConn.getInputStream().use { BitmapFactory.decodeStream(it) }
                            livePlayerMeta.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, currentCover)
                        } catch (_: Exception) {
                            // On failure the logo becomes the cover, but no art is added to the
                            // session metadata.
                            currentCover = BitmapFactory.decodeResource(resources, R.drawable.logo_torrelin)
                        }

                        // A newer poll has started, so this result is dropped before it touches
                        // the session.
                        if (token != notifUpdateToken.get()) return@thread
                        mediaSession?.setMetadata(livePlayerMeta.build())
                        handler.post { if (token == notifUpdateToken.get()) updateNotification() }
                        // A successful live update ends the poll here, so the now-playing endpoint
                        // is never consulted during a console live.
                        return@thread
                    }
                } catch (e: Exception) {
                    // Any failure fetching or parsing the console JSON counts as not live, and the
                    // poll then continues to the now-playing endpoint below.
                    isLiveMode = false
                    try {
                        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(999)
                    } catch (_: Exception) {}
                    if (wasLiveBeforeConsoleCheck) {
                        lastLiveUpdatedAt = ""
                        liveStreamerTitle = ""
                        liveNomeInOnda = ""
                        liveTitoloCanzone = ""
                        liveCoverUrl = ""
                        currentTitle = ""
                        currentArtist = ""
                        currentCover = null
                        try {
                            val resetMeta = MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "RADIO BATTICUORE")
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "RADIO BATTICUORE")
                                .build()
                            mediaSession?.setMetadata(resetMeta)
                        } catch (_: Exception) {}
                        try {
                            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(999)
                        } catch (_: Exception) {}
                        handler.post { if (token == notifUpdateToken.get()) updateNotification() }
                    }
                }
                // ==========================================================

                val conn = URL("https://radio-admin.example/api/nowplaying/station").openConnection()
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                conn.setRequestProperty("Cache-Control", "no-cache")
                val res = conn.getInputStream().bufferedReader().use { it.readText() }
                val json = JSONObject(res)
                val live = json.getJSONObject("live")
                val isAzuraLive = live.optBoolean("is_live", false)
                val streamerName = live.optString("streamer_name", "").trim()

                val prefs = getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE)
                val areNotifEnabled = prefs.getBoolean("notifications_enabled", true)
                // Alerts on the endpoint's own not-live-to-live edge, which is tracked apart from
                // the console flag.
                if (isAzuraLive && !lastAzuraLiveMode && areNotifEnabled && token == notifUpdateToken.get()) {
                    sendAlertNotification("SIAMO IN DIRETTA!", "Apri l'app e ascolta ora.", 999)
                }

                // Riconnessione forzata all'inizio di una diretta o al cambio di speaker
                val shouldHardResume = when {
                    !isAzuraLive -> false
                    !lastAzuraLiveMode -> true
                    streamerName.isEmpty() -> false
                    else -> streamerName != lastAzuraStreamerName
                }

                // Stored before the resume check, so the next poll compares against this one.
                lastAzuraStreamerName = streamerName
                lastAzuraLiveMode = isAzuraLive

                if (shouldHardResume && isPlaying && !userStopped) {
                    // The 600 ms delay is followed by a fresh check of the guards; prepareAndPlay
                    // then rebuilds the stream URL and reconnects.
                    handler.postDelayed({
                        if (!isStopping && isPlaying && !userStopped) prepareAndPlay()
                    }, 600)
                }

                val np = json.getJSONObject("now_playing")
                val song = np.getJSONObject("song")
                // Artist and title are upper-cased with the default locale, unlike the live
                // streamer title.
                val songArtist = song.optString("artist", "").trim().uppercase(Locale.getDefault())
                val songTitle = song.optString("title", "").trim().uppercase(Locale.getDefault())
                val album = song.optString("album", "").trim()
                val artUrl = song.optString("art", "")

                // Example: artist "FOO" and title "BAR" give "FOO - BAR"; an empty artist gives
                // just "BAR".
                val finalDisplayName = if (songArtist.isNotEmpty()) "$songArtist - $songTitle" else songTitle
                val pushTitle = if (songTitle.isEmpty()) finalDisplayName else songTitle

                // lastNotifiedTitle lives in the companion object, so it persists across service
                // instances in the process; it is updated even when the alert is not sent.
                if (finalDisplayName != lastNotifiedTitle) {
                    if (areNotifEnabled && token == notifUpdateToken.get()) sendAlertNotification("IN ONDA ORA", pushTitle, 2002)
                    lastNotifiedTitle = finalDisplayName
                }

                // The notification shows finalDisplayName, while the session gets the bare song
                // title plus this artist.
                currentArtist = if (songArtist.isEmpty()) "RADIO BATTICUORE" else songArtist
                currentTitle = finalDisplayName

                val metaBuilder = MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, songTitle)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentArtist)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, if (album.isEmpty() || album == "—") "RADIO BATTICUORE" else album)

                // When artUrl is empty, currentCover keeps whatever an earlier poll left; a failed
                // download clears it.
                if (artUrl.isNotEmpty()) {
                    try {
                        val bConn = URL(artUrl).openConnection()
                        bConn.connectTimeout = 5000
                        bConn.readTimeout = 5000
                        val bmp = bConn.getInputStream().use { BitmapFactory.decodeStream(it) }
                        currentCover = bmp
                        metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bmp)
                    } catch (_: Exception) { currentCover = null }
                }
                // Same stale-token check as the live branch, so an older poll cannot overwrite
                // newer metadata.
                if (token != notifUpdateToken.get()) return@thread
                mediaSession?.setMetadata(metaBuilder.build())
                handler.post { if (token == notifUpdateToken.get()) updateNotification() }
            } catch (e: Exception) { Log.e("RadioService", "Errore update: ${e.message}") }
        }
    }

    // =========================================================================
    // Push dell'amministrazione
    // =========================================================================
    private fun checkAdminPush() {
        // Runs on a new thread for each 10 s tick while playing; any network or parse error is
        // swallowed and isFirstPushCheck stays unchanged.
        thread {
            try {
                val conn = URL(ADMIN_PUSH_URL).openConnection()
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                val res = conn.getInputStream().bufferedReader().use { it.readText() }
                val json = JSONObject(res)

                val newMsgId = json.optLong("id", 0L)
                val pushMessageText = json.optString("message", "")

                // Only a positive id with a non-empty message counts; ids are compared with the
                // last one saved in preferences, so each message alerts at most once, even across
                // restarts.
                if (newMsgId > 0L && pushMessageText.isNotEmpty()) {
                    val prefs = getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE)
                    val lastSavedId = prefs.getLong("last_admin_push_id", 0L)

                    if (newMsgId > lastSavedId) {
                        // The new id is saved before alerting, so a message found on the first
                        // check is recorded but never shown.
                        prefs.edit().putLong("last_admin_push_id", newMsgId).apply()
                        if (!isFirstPushCheck) {
                            sendAlertNotification("AVVISO RADIO BATTICUORE", pushMessageText, 3003)
                        }
                    }
                }
                // Cleared after any successful parse, even when no message was present.
                isFirstPushCheck = false
            } catch (_: Exception) {}
        }
    }

    /**
     * Builds a high-priority alert on CHANNEL_ALERTS; the id decides which earlier alert it
     * replaces, and failures are only logged.
     */
    private fun sendAlertNotification(title: String, text: String, id: Int) {
        try {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val logoBitmap = BitmapFactory.decodeResource(resources, R.drawable.logo_torrelin)

            val notification = NotificationCompat.Builder(this, CHANNEL_ALERTS)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(logoBitmap)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .build()

            manager.notify(id, notification)
        } catch (e: Exception) {
            Log.e("RadioService", "Errore invio notifica: ${e.message}")
        }
    }

    /**
     * Creating a channel that already exists updates only its name and description, so this can
     * run on every onCreate.
     */
    private fun createNotificationChannels() {
        val manager = getSystemService(NotificationManager::class.java)
        val playChan = NotificationChannel(CHANNEL_PLAYBACK, "Controllo Radio", NotificationManager.IMPORTANCE_LOW).apply {
            description = "Controlli riproduzione Radio Batticuore"
            setShowBadge(false)
            // The playback channel has no sound, so the frequent updates from updateNotification
            // stay silent.
            setSound(null, null)
        }
        val alertChan = NotificationChannel(CHANNEL_ALERTS, "Avvisi e Brani", NotificationManager.IMPORTANCE_HIGH).apply {
            description = "Notifiche per nuovi brani e messaggi dalla radio"
            setShowBadge(true)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            enableVibration(true)
            enableLights(true)
        }
        manager.createNotificationChannel(playChan)
        manager.createNotificationChannel(alertChan)
    }

    override fun onDestroy() {
        // Set first so player callbacks fired during release do nothing.
        isStopping = true
        // Wrapped because registration in onCreate may have failed, and unregistering an unknown
        // receiver throws.
        try { unregisterReceiver(networkReceiver) } catch (_: Exception) {}
        handler.removeCallbacksAndMessages(null)
        releaseLocks()
        mediaSession?.release()
        player.release()
        super.onDestroy()
    }

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /**
         * Process-wide, so a new service instance does not alert again for the same song.
         */
        private var lastNotifiedTitle = ""

        // Accetta un timestamp epoch (secondi o millisecondi) oppure ISO-8601;
        // è fresco se non è nel futuro e non più vecchio di maxAgeMs
        fun isConsoleUpdatedAtFresh(updatedAt: String, maxAgeMs: Long = 60000): Boolean {
            val raw = updatedAt.trim()
            if (raw.isEmpty()) return false
            var tsMs: Long? = null
            try {
                // Digits-only input of 10 characters or fewer is read as seconds and multiplied by
                // 1000; longer input is read as milliseconds. Non-numeric input must match the ISO
                // pattern with an offset, such as Z or +02:00.
                if (raw.all { it.isDigit() }) {
                    var v = raw.toLong()
                    if (raw.length <= 10) v *= 1000
                    tsMs = v
                } else {
                    val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
                    fmt.timeZone = TimeZone.getTimeZone("UTC")
                    val date = fmt.parse(raw)
                    if (date != null) tsMs = date.time
                }
            } catch (_: Exception) {}
            val ts = tsMs ?: return false
            // Example: at now = 100,000,000 ms, "99950" becomes 99,950,000 and age 50,000, so it
            // is fresh; "99930" gives age 70,000, which is stale; future values give a negative
            // age and also fail.
            val age = System.currentTimeMillis() - ts
            return age in 0..maxAgeMs
        }
    }
}
