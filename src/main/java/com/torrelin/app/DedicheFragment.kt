/*
 * Lists recent dedications downloaded from a JSON endpoint and opens DedicheActivity to send a new
 * one. scaricaDediche runs on a background thread, reads the "dediche" array from the response
 * object and installs a new DedicheAdapter on the UI thread; swipe-to-refresh runs it again. Each
 * UI callback skips its work when _binding is null, since the view may be gone when the download
 * ends.
 */
package com.torrelin.app

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torrelin.app.databinding.FragmentDedicheBinding
import java.net.URL
import java.util.Locale
import kotlin.concurrent.thread
import org.json.JSONObject

class DedicheFragment : Fragment() {

    private var _binding: FragmentDedicheBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDedicheBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.rvDediche.layoutManager = LinearLayoutManager(requireContext())

        binding.btnInviaDediche.setOnClickListener {
            // AVVIA LA WEBVIEW
            val intent = Intent(requireContext(), DedicheActivity::class.java)
            // Sending happens entirely in the web page; this list is not reloaded on return, only
            // by a swipe or by recreating the view.
            startActivity(intent)
        }

        binding.swipeDediche.setOnRefreshListener { scaricaDediche() }
        scaricaDediche()
    }

    private fun scaricaDediche() {
        thread {
            try {
                val url = URL("https://www.radio-station.example/api-dediche.php")
                val connection = url.openConnection()
                // The 5000 ms limit covers only connection setup, not reading the body.
                connection.connectTimeout = 5000
                // use closes the reader even when readText throws.
                val response = connection.getInputStream().bufferedReader().use { it.readText() }
                val json = JSONObject(response)
                // getJSONArray throws if "dediche" is missing or not an array; the catch then only
                // stops the spinner and the previous list stays on screen.
                val dediche = json.getJSONArray("dediche")
                val listaDediche = mutableListOf<JSONObject>()
                for (i in 0 until dediche.length()) {
                    listaDediche.add(dediche.getJSONObject(i))
                }

                activity?.runOnUiThread {
                    if (_binding != null) {
                        // A new adapter replaces the old one on each successful download.
                        binding.rvDediche.adapter = DedicheAdapter(listaDediche)
                        binding.swipeDediche.isRefreshing = false
                    }
                }
            } catch (e: Exception) {
                activity?.runOnUiThread {
                    // The spinner is stopped on failure too, otherwise a failed swipe would leave
                    // it spinning.
                    if (_binding != null) binding.swipeDediche.isRefreshing = false
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    class DedicheAdapter(private val items: List<JSONObject>) : RecyclerView.Adapter<DedicheAdapter.VH>() {
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val txtMittenteDestinatario: TextView = v.findViewById(R.id.txtMittenteDestinatario)
            val txtMessaggio: TextView = v.findViewById(R.id.txtMessaggio)
            val txtTime: TextView = v.findViewById(R.id.txtTime)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VH(LayoutInflater.from(parent.context).inflate(R.layout.item_dedica, parent, false))
        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]

            // A missing sender becomes "Anonimo"; with an empty recipient the header is just "DA:
            // Anonimo", otherwise it reads "DA: x A: y".
            val mittente = item.optString("nome_mittente", "Anonimo")
            val destinatario = item.optString("nome_destinatario", "")
            var messaggio = item.optString("messaggio", "")
            val time = item.optString("data_invio", "")

            // Rimuove "MESSAGGIO:" se presente (case insensitive)
            if (messaggio.uppercase(Locale.getDefault()).contains("MESSAGGIO:")) {
                // The regex removes every occurrence in any letter case, e.g. "messaggio: Ciao"
                // becomes "Ciao" after trimming.
                messaggio = messaggio.replace(Regex("(?i)MESSAGGIO:"), "").trim()
            }

            // Costruiamo la stringa Da/A
            holder.txtMittenteDestinatario.text = if (destinatario.isNotEmpty()) "DA: $mittente A: $destinatario" else "DA: $mittente"
            holder.txtMessaggio.text = messaggio
            // The timestamp is shown exactly as the server sends it, with no parsing or
            // formatting.
            holder.txtTime.text = time
        }
        override fun getItemCount() = items.size
    }
}
