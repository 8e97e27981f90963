/*
 * Shows the player page: Play and Stop send PLAY and STOP intents to RadioService, footer buttons
 * open web pages, and a main-looper loop refreshes the page every 10 seconds. Each refresh runs
 * updatePlayer on a new background thread. That thread fetches the latest dedication for the
 * scrolling strip, then either the console's live show or, when that is off or stale, the song on
 * air with its cover. Results reach the views only through runOnUiThread and only while _binding
 * is non-null. onDestroyView stops the loop and clears the binding, so a late network answer is
 * dropped rather than applied to a dead view.
 */
package com.torrelin.app

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.torrelin.app.databinding.FragmentPlayerBinding
import java.net.URL
import java.util.Locale
import kotlin.concurrent.thread
import org.json.JSONObject

class PlayerFragment : Fragment() {

    /**
     * Set only between onCreateView and onDestroyView. Background work reads this nullable field
     * rather than binding, so it can tell when the view is gone.
     */
    private var _binding: FragmentPlayerBinding? = null
    /**
     * Throws outside the view's lifetime, so only main-thread code that runs while the view exists
     * goes through it.
     */
    private val binding get() = _binding!!
    /**
     * Owns the repeating refresh; onDestroyView removes every callback posted on it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Console JSON read for isLive, updatedAt, streamerTitle, nomeInOnda, titoloCanzone, argomento
     * and coverUrl.
     */
    private val liveUrl = "https://www.station-site.example/uploads/LIVE/RADIO/CONSOLE/JSON/live-meta.json"
    /**
     * Cover used for a live show whose JSON gives no usable coverUrl.
     */
    private val liveCoverUrl = "https://www.station-site.example/uploads/LIVE/RADIO/CONSOLE/JSON/live-cover.jpg"
    /**
     * Read for now_playing.song and the optional playing_next.song.
     */
    private val nowPlayingUrl = "https://radio-admin.example/api/nowplaying/station"
    /**
     * Answers an array named dediche, whose first element is shown in the strip.
     */
    private val dedicheUrl = "https://www.radio-station.example/api-dediche.php"
    private val websiteUrl = "https://www.station-site.example/"
    private val privacyUrl = "https://www.station-site.example/privacy-policy/"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPlayerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Until an ID is stored, a placeholder of eight dashes is shown.
        val prefs = requireContext().getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE)
        binding.txtUserUID.text = "IL TUO ID: ${prefs.getString("user_uid", "--------")}"
        // A TextView scrolls its marquee only while selected.
        binding.txtMarqueeDedica.isSelected = true

        binding.btnPlay.setOnClickListener {
            // startForegroundService obliges RadioService to call startForeground soon after,
            // while Stop below reaches the service with a plain startService.
            val intent = Intent(requireContext(), RadioService::class.java).apply { action = "PLAY" }
            ContextCompat.startForegroundService(requireContext(), intent)
        }
        binding.btnStop.setOnClickListener {
            requireContext().startService(Intent(requireContext(), RadioService::class.java).apply { action = "STOP" })
        }
        binding.btnSendMessage.setOnClickListener { startActivity(Intent(requireContext(), DedicheActivity::class.java)) }
        binding.btnWebsiteFooter.setOnClickListener { openUrl(websiteUrl) }
        binding.btnPrivacyFooter.setOnClickListener { openUrl(privacyUrl) }

        // Aggiornamento ogni 10 secondi, come RadioService
        handler.post(object : Runnable {
            override fun run() {
                updatePlayer()
                handler.postDelayed(this, 10000)
            }
        })
    }

    private fun updatePlayer() {
        // The blocking URL reads must stay off the main thread. The strip and the player card sit
        // in separate try blocks, so a failure in one still lets the other update.
        thread {
            // La dedica più recente scorre in basso
            try {
                // A network or JSON error is swallowed and leaves the strip with its last text; an
                // empty array also changes nothing.
                val dediche = JSONObject(URL(dedicheUrl).readText()).getJSONArray("dediche")
                if (dediche.length() > 0) {
                    val d = dediche.getJSONObject(0)
                    // Removes every case-insensitive occurrence of MESSAGGIO: and then trims, so
                    // "Messaggio: ciao" becomes "ciao".
                    val messaggio = d.optString("messaggio", "").replace(Regex("(?i)MESSAGGIO:"), "").trim()
                    val text = "DEDICA DA ${d.optString("nome_mittente", "Anonimo")}: $messaggio"
                    // activity is null once the fragment is detached, which drops the update.
                    // _binding?. covers a view destroyed while the activity lives on.
                    activity?.runOnUiThread { _binding?.txtMarqueeDedica?.text = text }
                }
            } catch (_: Exception) {}

            // Diretta dalla console, altrimenti il brano in onda
            try {
                // A failed fetch becomes an empty object whose isLive defaults to false, so the
                // code falls through to the song on air instead of aborting.
                val live = try { JSONObject(URL(liveUrl).readText()) } catch (_: Exception) { JSONObject() }
                // Live mode needs isLive true and an updatedAt that RadioService accepts as fresh.
                // PlayerFragmentTest expects a file stamped 120 seconds ago to show the song
                // instead.
                if (live.optBoolean("isLive", false) && RadioService.isConsoleUpdatedAtFresh(live.optString("updatedAt", ""))) {
                    // Locale.ROOT keeps this upper-casing independent of the device language,
                    // unlike the song fields below.
                    val streamerTitle = live.optString("streamerTitle", "RADIO BATTICUORE").uppercase(Locale.ROOT)
                    val nomeInOnda = live.optString("nomeInOnda", "")
                    val titolo = live.optString("titoloCanzone", "")
                    // Both a JSON null and the literal text "null" fall back to liveCoverUrl.
                    val coverFromJson = if (!live.isNull("coverUrl")) live.optString("coverUrl", "") else ""
                    // The cover is downloaded here, on the background thread, because loadBitmap
                    // blocks.
                    val cover = loadBitmap(if (coverFromJson.isNotEmpty() && coverFromJson != "null") coverFromJson else liveCoverUrl)
                    activity?.runOnUiThread {
                        // Checked again on the UI thread, because the view may have been destroyed
                        // while the cover loaded.
                        val b = _binding ?: return@runOnUiThread
                        b.cardNormalMode.visibility = View.GONE
                        b.cardLiveMode.visibility = View.VISIBLE
                        b.txtLiveStreamerTitle.text = streamerTitle
                        b.txtLiveNomeInOnda.text = if (nomeInOnda.isNotEmpty()) "IN ONDA: $nomeInOnda" else "LIVE"
                        // An empty titoloCanzone repeats the title. For example, streamerTitle
                        // "Mattino insieme" gives MATTINO INSIEME in both fields.
                        b.txtLiveTitoloCanzone.text = if (titolo.isNotEmpty()) titolo else streamerTitle
                        b.txtLiveArgomento.text = live.optString("argomento", "")
                        setCover(b.imgLiveCover, cover)
                    }
                    // Skips the now-playing fetch while the live card is up.
                    return@thread
                }

                // getJSONObject throws when now_playing or song is absent, and the catch below
                // then leaves the card as it was.
                val json = JSONObject(URL(nowPlayingUrl).readText())
                val song = json.getJSONObject("now_playing").getJSONObject("song")
                val artist = song.optString("artist", "").trim().uppercase(Locale.getDefault())
                val title = song.optString("title", "").trim().uppercase(Locale.getDefault())
                val album = song.optString("album", "").trim()
                // When playing_next is absent, next is null and the next-song line is cleared.
                val next = json.optJSONObject("playing_next")?.optJSONObject("song")
                // With no art URL nothing is downloaded and setCover shows the logo.
                val cover = song.optString("art", "").let { if (it.isNotEmpty()) loadBitmap(it) else null }
                activity?.runOnUiThread {
                    val b = _binding ?: return@runOnUiThread
                    b.cardLiveMode.visibility = View.GONE
                    b.cardNormalMode.visibility = View.VISIBLE
                    b.txtInOndaStatus.text = "IN ONDA ORA"
                    b.txtNowPlaying.text = if (artist.isNotEmpty()) "$artist - $title" else title
                    // An empty album or a lone dash shows the station name instead.
                    b.txtAlbum.text = if (album.isEmpty() || album == "—") "RADIO BATTICUORE" else album
                    b.txtNext.text = if (next != null) "A SEGUIRE: ${next.optString("artist", "")} - ${next.optString("title", "")}" else ""
                    setCover(b.imgCover, cover)
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Returns null on any failure, and also when the data cannot be decoded. The 5-second connect
     * and read timeouts limit how long a refresh waits for a cover.
     */
    private fun loadBitmap(url: String) = try {
        val conn = URL(url).openConnection()
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        conn.getInputStream().use { BitmapFactory.decodeStream(it) }
    } catch (_: Exception) { null }

    private fun setCover(view: ImageView, bitmap: android.graphics.Bitmap?) {
        // A null bitmap restores the logo, so the previous song's cover does not linger.
        if (bitmap != null) view.setImageBitmap(bitmap) else view.setImageResource(R.drawable.logo_torrelin)
    }

    private fun openUrl(url: String) {
        // Errors such as no app able to open the link are swallowed, and the tap then does
        // nothing.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the refresh loop. Threads already running are filtered out by the null checks on
        // _binding.
        handler.removeCallbacksAndMessages(null)
        _binding = null
    }
}
