/*
 * Lets an admin send a push message through a server endpoint and reports the result with toasts.
 * The send button trims the text field's input, and only non-empty text goes to sendPushMessage.
 * sendPushMessage runs the request on a background thread, parses the JSON reply, and returns to
 * the UI thread to show success or error. The binding exists only between onCreateView and
 * onDestroyView, so the background callbacks reach the view through the nullable backing field and
 * check isAdded.
 */
package com.torrelin.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.torrelin.app.databinding.FragmentPushAdminBinding
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread
import org.json.JSONObject

class PushAdminFragment : Fragment() {

    private var _binding: FragmentPushAdminBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so only code that runs while the
     * view exists may use it.
     */
    private val binding get() = _binding!!

    private val adminApiUrl = "https://www.station.example/admin/api/api_admin_app.php"
    private val adminKey = "YOUR_ADMIN_KEY"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPushAdminBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnSendPush.setOnClickListener {
            val msg = binding.editPushMessage.text.toString().trim()
            // Whitespace-only input such as "   " trims to empty, gets a toast and never reaches
            // the network.
            if (msg.isNotEmpty()) {
                sendPushMessage(msg)
            } else {
                Toast.makeText(requireContext(), "Scrivi un messaggio!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun sendPushMessage(message: String) {
        // readText blocks until the whole reply arrives, so it cannot run on the main thread; this
        // plain thread is not tied to the fragment and may finish after the page is gone.
        thread {
            try {
                // Encoding keeps the text inside one parameter: "a & b" becomes "a+%26+b" instead
                // of starting a new query parameter.
                val msgEnc = URLEncoder.encode(message, "UTF-8")
                val apiUrl = "$adminApiUrl?key=$adminKey&action=push&msg=$msgEnc"
                val url = URL(apiUrl)
                val response = url.readText()

                val json = JSONObject(response)
                // optBoolean yields false when "success" is missing or not a boolean, so such
                // replies take the error branch.
                if (json.optBoolean("success")) {
                    activity?.runOnUiThread {
                        // The page may have been left while the request ran.
                        if (isAdded) Toast.makeText(requireContext(), "Messaggio inviato con successo!", Toast.LENGTH_LONG).show()
                        _binding?.editPushMessage?.setText("")
                    }
                } else {
                    activity?.runOnUiThread {
                        if (isAdded) Toast.makeText(requireContext(), "Errore server: ${json.optString("error")}", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Any exception lands here, including I/O errors and a reply body that is not
                // JSON. If the fragment is detached, activity is null and no toast is shown.
                activity?.runOnUiThread {
                    if (isAdded) Toast.makeText(requireContext(), "Errore di connessione", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the fragment does not hold the old view hierarchy.
        _binding = null
    }
}
