/*
 * Runs a radio station admin screen with four tabs, all drawn in one RecyclerView: tab 0 holds
 * dedications, tab 1 song search, tab 2 the upcoming queue and tab 3 the play history. Tab
 * changes, pull-to-refresh, a 30-second timer and each finished command call fetchAdminData, while
 * typing in the search field calls searchSongs. Both do their HTTP GETs on a background thread and
 * post parsing and drawing back to the main thread. Those posted callbacks read currentTab and
 * _binding to drop results that no longer fit the screen. Adapter buttons lead to
 * handleAdminAction, some of them through a confirmation dialog first.
 */
package com.torrelin.app

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.torrelin.app.databinding.FragmentAdminBinding
import java.net.URL
import java.net.URLEncoder
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

class AdminFragment : Fragment() {
    private var _binding: FragmentAdminBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, so every posted callback tests _binding
     * before going through this getter.
     */
    private val binding get() = _binding!!
    /**
     * Bound to the main looper so the repeating refresh runs on the UI thread, and cleared as a
     * whole in onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Read inside callbacks on the UI thread to spot responses that belong to a tab the user has
     * already left.
     */
    private var currentTab = 0
    private val adminApiUrl = "https://www.radio.example/admin/api/api_admin_app.php"
    /**
     * Added as the key query parameter to every admin request, without URL encoding.
     */
    private val adminKey = "YOUR_ADMIN_KEY"
    /**
     * Every fetch reads only listeners.total from this response.
     */
    private val azuraNp = "https://azuracast.example/api/nowplaying/station"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAdminBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.rvAdminMain.layoutManager = LinearLayoutManager(requireContext())
        setupTabs()
        setupSearch()
        
        // Passing true shows the spinner and lets an empty result clear the list.
        binding.swipeAdmin.setOnRefreshListener { fetchAdminData(true) }
        // Skip carries no id or request id, so its URL holds only the action.
        binding.btnAdminSkip.setOnClickListener { confirmAction("skip", "Vuoi saltare il brano attuale?") }
        
        // The timer's first run comes 30 s later, so the direct fetch below fills the screen right
        // away.
        startAdminUpdates()
        fetchAdminData(true)
    }

    private fun setupTabs() {
        binding.adminTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to 0, the dedications tab.
                currentTab = tab?.position ?: 0
                binding.searchContainer.visibility = if (currentTab == 1) View.VISIBLE else View.GONE
                // A forced clear stops the old tab's rows from showing under the new tab while its
                // request runs.
                updateList(emptyList(), true) // Svuota subito la lista
                fetchAdminData(true)
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    private fun setupSearch() {
        binding.editSearchSongs.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val q = s.toString().trim()
                // Nothing happens for 1 or 2 characters, so the previous results stay. "ab" sends
                // no request, but "abc" does. Each keystroke from 3 characters on starts its own
                // request.
                if (currentTab == 1 && q.length >= 3) searchSongs(q)
                else if (currentTab == 1 && q.isEmpty()) updateList(emptyList(), true)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun startAdminUpdates() {
        // Aggiornamento ogni 30 secondi
        handler.postDelayed(object : Runnable {
            override fun run() {
                fetchAdminData(false) // Aggiornamento silenzioso
                // Reposting itself keeps the refresh repeating every 30 s until onDestroyView
                // removes it.
                handler.postDelayed(this, 30000)
            }
        }, 30000)
    }

    /**
     * With isUserRefresh false, no spinner is shown and an empty result leaves the current rows in
     * place.
     */
    private fun fetchAdminData(isUserRefresh: Boolean) {
        if (isUserRefresh) binding.swipeAdmin.isRefreshing = true
        
        // The tab is captured at call time so that the chosen action and the staleness check both
        // refer to the tab that started the request.
        val tab = currentTab
        thread {
            try {
                // Ascoltatori real-time da AzuraCast
                val np = URL(azuraNp).readText()
                // This request goes first. If it throws, the admin request is skipped and the
                // outer catch only stops the spinner.
                val listeners = JSONObject(np).getJSONObject("listeners").optInt("total", 0)
                
                // Tab 1 maps to no action, so a fetch there updates only the listener count and
                // leaves the search results alone.
                val action = when(tab) { 0 -> "list"; 2 -> "queue"; 3 -> "history"; else -> "" }
                
                val data = if (action.isNotEmpty()) URL("$adminApiUrl?key=$adminKey&action=$action").readText() else ""
                
                activity?.runOnUiThread {
                    // The view may have been destroyed, or the user may have changed tab, while the
                    // request ran. The new tab's own fetch stops the spinner.
                    if (_binding == null || tab != currentTab) return@runOnUiThread
                    
                    try {
                        binding.txtAdminListeners.text = "ASCOLTATORI: $listeners"
                        
                        if (action.isNotEmpty()) {
                            val list = mutableListOf<JSONObject>()
                            
                            // The check above makes currentTab equal to tab here.
                            if (currentTab == 0) { // Dediche
                                val json = JSONObject(data)
                                // When success is false, the list stays empty, and a forced update
                                // then clears the screen.
                                if (json.optBoolean("success")) {
                                    val arr = json.getJSONArray("dediche")
                                    for (i in 0 until arr.length()) list.add(arr.getJSONObject(i))
                                }
                            } else { // Code e Storico
                                // Viene letta solo una risposta in forma di array JSON
                                val trimmed = data.trim()
                                // Any body that is not a JSON array gives an empty list.
                                if (trimmed.startsWith("[")) {
                                    val arr = JSONArray(data)
                                    // Titles are matched by substring after lowercasing, so "Promo
                                    // Estate" becomes "promo estate", contains "promo" and is
                                    // skipped.
                                    val escluse = listOf("jingle", "promo", "collaboratori", "spot", "pubblicità", "ident", "sigla")
                                    
                                    for (i in 0 until arr.length()) {
                                        val obj = arr.getJSONObject(i)
                                        // Entries with no song object are skipped.
                                        val song = obj.optJSONObject("song") ?: continue
                                        val title = song.optString("title", "")
                                        if (escluse.any { title.lowercase().contains(it) }) continue
                                        
                                        // Rebuilt from its string form, so the flags added below
                                        // go on a new object and not on the parsed entry.
                                        val item = JSONObject(song.toString())
                                        // These flags choose the adapter's view type, which is 2
                                        // for both.
                                        if (currentTab == 2) item.put("is_queue", true) else item.put("is_history", true)
                                        
                                        // Orario di riproduzione, se disponibile
                                        val pTime = if (obj.has("played_at")) obj.getLong("played_at") else obj.optLong("timestamp", 0L)
                                        // The value is taken as seconds and multiplied by 1000 for
                                        // Date. It is shown as HH:mm in the device's time zone. A
                                        // missing or zero time gives queue rows "in attesa" and
                                        // history rows no time at all.
                                        if (pTime > 0L) {
                                            val sdf = java.text.SimpleDateFormat("HH:mm", Locale.ITALY)
                                            item.put("display_time", sdf.format(Date(pTime * 1000L)))
                                        } else if (currentTab == 2) {
                                            item.put("display_time", "in attesa")
                                        }
                                        list.add(item)
                                    }
                                }
                            }
                            // On a timer refresh, force is false, so an empty result keeps the old
                            // rows.
                            updateList(list, isUserRefresh)
                        }
                    } catch (e: Exception) {
                        // After a parse error the list stays unchanged, but the next line still
                        // stops the spinner.
                        Log.e("AdminFragment", "Error: ${e.message}")
                    }
                    binding.swipeAdmin.isRefreshing = false
                }
            } catch (e: Exception) {
                // A failed request on either endpoint only stops the spinner and shows no message.
                activity?.runOnUiThread { if(_binding!=null) binding.swipeAdmin.isRefreshing = false }
            }
        }
    }

    private fun searchSongs(query: String) {
        thread {
            try {
                // Encoded so that spaces or an & in the query cannot break the query string.
                val q = URLEncoder.encode(query, "UTF-8")
                val res = URL("$adminApiUrl?key=$adminKey&action=search&q=$q").readText()
                val searchArr = JSONArray(res)
                val list = mutableListOf<JSONObject>()
                for (i in 0 until searchArr.length()) {
                    val result = searchArr.getJSONObject(i)
                    val song = result.optJSONObject("song")
                    if (song != null) {
                        val item = JSONObject(song.toString())
                        // Kept for the "request" action. An empty value makes handleAdminAction
                        // leave out the request_id parameter.
                        item.put("request_id", result.optString("request_id", ""))
                        item.put("is_search", true)
                        list.add(item)
                    }
                }
                // Results are dropped if the view is gone, the user has left the search tab or typed
                // another query in the meantime.
                activity?.runOnUiThread { if (_binding != null && currentTab == 1 && binding.editSearchSongs.text.toString().trim() == query) updateList(list, true) }
            } catch (e: Exception) {}
        }
    }

    /**
     * force lets an empty list through. Each call installs a new adapter, so every row is rebuilt.
     */
    private fun updateList(items: List<JSONObject>, force: Boolean) {
        if (items.isEmpty() && !force) return
        // For approve and delete, the id is read as a string and parsed. A missing or non-numeric
        // id gives -1, which handleAdminAction treats as no id.
        binding.rvAdminMain.adapter = UniversalAdminAdapter(items) { action, obj ->
            when(action) {
                "approve" -> handleAdminAction("approve", obj.optString("id", "-1").toIntOrNull() ?: -1)
                "delete" -> handleAdminAction("delete", obj.optString("id", "-1").toIntOrNull() ?: -1)
                "request" -> confirmAction("request", "Metti in coda?", obj.optString("request_id", ""))
            }
        }
    }

    private fun confirmAction(action: String, msg: String, reqId: String? = null) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.custom_dialog, null)
        view.findViewById<TextView>(R.id.dialogTitle).text = "Conferma"
        view.findViewById<TextView>(R.id.dialogMessage).text = msg
        val dialog = AlertDialog.Builder(requireContext()).setView(view).create()
        view.findViewById<View>(R.id.dialogNo).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.dialogYes).setOnClickListener { 
            dialog.dismiss()
            // -1 means no id parameter. Only reqId, when present, is sent.
            handleAdminAction(action, -1, reqId)
        }
        dialog.show()
    }

    private fun handleAdminAction(action: String, id: Int, requestId: String? = null) {
        thread {
            try {
                var url = "$adminApiUrl?key=$adminKey&action=$action"
                if (id != -1) url += "&id=$id"
                if (!requestId.isNullOrEmpty()) url += "&request_id=$requestId"
                // The body is read and then discarded. Only a thrown exception counts as failure.
                URL(url).readText()
                activity?.runOnUiThread {
                    // requireContext throws once the fragment is detached, so the toast waits for
                    // this check.
                    if (isAdded) {
                        Toast.makeText(requireContext(), "Comando OK", Toast.LENGTH_SHORT).show()
                        // A fragment that is still added may have no view.
                        if (_binding != null) fetchAdminData(true)
                    }
                }
            } catch (e: Exception) {
                activity?.runOnUiThread { if (isAdded) Toast.makeText(requireContext(), "Errore connessione", Toast.LENGTH_SHORT).show() }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A null token removes every pending callback, which stops the 30-second loop.
        handler.removeCallbacksAndMessages(null)
        _binding = null
    }

    class UniversalAdminAdapter(private val items: List<JSONObject>, val onAction: (String, JSONObject) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            val item = items[position]
            // Search is checked first. Search rows get type 1, queue and history rows get type 2,
            // and everything else is a dedication with type 0.
            return if (item.has("is_search")) 1 else if (item.has("is_queue") || item.has("is_history")) 2 else 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inf = LayoutInflater.from(parent.context)
            return when(viewType) {
                // Search, queue and history rows share one layout. They differ only in whether
                // onBindViewHolder shows the action button.
                1, 2 -> { // Search, Queue, History
                    SongVH(inf.inflate(R.layout.item_admin_song, parent, false)) 
                }
                else -> DedicaVH(inf.inflate(R.layout.item_admin_dedica, parent, false))
            }
        }

        override fun onBindViewHolder(vh: RecyclerView.ViewHolder, pos: Int) {
            val item = items[pos]
            if (vh is SongVH) {
                vh.txtTitle.text = item.optString("title", "")
                vh.txtArtist.text = item.optString("artist", "")
                val tm = item.optString("display_time", "")
                vh.txtTime.text = if (tm.isNotEmpty()) "⏰ $tm" else ""
                // Hidden when there is no time, so an empty line takes up no space.
                vh.txtTime.visibility = if (tm.isEmpty()) View.GONE else View.VISIBLE
                
                // Only search rows can be requested, so the button shows only for them.
                vh.btnAction.visibility = if (item.has("is_search")) View.VISIBLE else View.GONE
                // The listener is set on every bind because recycled holders would otherwise keep
                // a click handler for an earlier item.
                vh.btnAction.setOnClickListener { onAction("request", item) }
            } else if (vh is DedicaVH) {
                val mittente = item.optString("nome_mittente", "")
                val destinatario = item.optString("nome_destinatario", "")
                // A sender A with recipient B gives "DA: A PER: B". An empty recipient gives "DA:
                // A".
                vh.txtMittenteDestinatario.text = if (destinatario.isNotEmpty()) "DA: $mittente PER: $destinatario" else "DA: $mittente"
                vh.txtMsg.text = item.optString("messaggio", "")
                vh.btnApprove.setOnClickListener { onAction("approve", item) }
                vh.btnDelete.setOnClickListener { onAction("delete", item) }
            }
        }
        override fun getItemCount() = items.size
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        class SongVH(v: View) : RecyclerView.ViewHolder(v) {
            val txtTitle: TextView = v.findViewById(R.id.txtSongTitle)
            val txtArtist: TextView = v.findViewById(R.id.txtSongArtist)
            val txtTime: TextView = v.findViewById(R.id.txtSongTime)
            val btnAction: View = v.findViewById(R.id.btnSongAction)
        }
        class DedicaVH(v: View) : RecyclerView.ViewHolder(v) {
            val txtMittenteDestinatario: TextView = v.findViewById(R.id.txtAdminMittente)
            val txtMsg: TextView = v.findViewById(R.id.txtAdminMessaggio)
            val btnApprove: View = v.findViewById(R.id.btnApproveDedica)
            val btnDelete: View = v.findViewById(R.id.btnDeleteDedica)
        }
    }
}
