/*
 * Shows a refreshable list of users downloaded from an admin HTTP endpoint and lets the operator
 * grant or revoke admin status for each one. fetchUsers reads a JSON array on a background thread,
 * then on the UI thread builds a UsersAdapter whose button callback goes to showNameDialog when
 * granting (status 1) or straight to toggleAdmin when revoking. toggleAdmin sends the change and,
 * once the request returns, calls fetchUsers again so the list shows the server's new state. Every
 * UI-thread callback checks _binding first, because the view can be destroyed while a worker
 * thread is still running.
 */
package com.torrelin.app

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.torrelin.app.databinding.FragmentAdminUsersBinding
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

class AdminUsersFragment : Fragment() {

    private var _binding: FragmentAdminUsersBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws, so
     * background work must test _binding instead.
     */
    private val binding get() = _binding!!

    private val adminApiUrl = "https://www.radio-station.example/admin/api/api_admin_app.php"
    private val adminKey = "ADMIN_KEY_PLACEHOLDER"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAdminUsersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.rvUsers.layoutManager = LinearLayoutManager(requireContext())

        binding.swipeUsers.setOnRefreshListener { fetchUsers() }

        fetchUsers()
    }

    private fun fetchUsers() {
        // The spinner is turned on here and cleared in both the success and the failure branch, so
        // every path ends with it hidden while the view exists.
        binding.swipeUsers.isRefreshing = true

        thread {
            try {
                // readText blocks the worker thread until the whole body arrives; any network or
                // parse error jumps to the catch, which only stops the spinner and keeps the old
                // list.
                val response = URL("$adminApiUrl?key=$adminKey&action=get_users").readText()
                val jsonArray = JSONArray(response)
                val list = mutableListOf<JSONObject>()
                // The response must be a top-level JSON array; each element is copied into a plain
                // list so the adapter does not depend on JSONArray.
                for(i in 0 until jsonArray.length()) list.add(jsonArray.getJSONObject(i))

                activity?.runOnUiThread {
                    // The fragment's view may have been destroyed during the request; _binding is
                    // then null and touching binding would throw.
                    if (_binding == null) return@runOnUiThread
                    binding.txtUserCount.text = "TOTALE UTENTI: ${list.size}"
                    // A new adapter replaces the old one on every fetch. The callback's status is
                    // the target state chosen by the row, so 1 means grant and asks for a name
                    // first.
                    binding.rvUsers.adapter = UsersAdapter(list) { uid, status ->
                        if (status == 1) {
                            showNameDialog(uid) // Se rendiamo admin, chiedi nome
                        } else {
                            toggleAdmin(uid, status, "")
                        }
                    }
                    binding.swipeUsers.isRefreshing = false
                }

            } catch (e: Exception) {
                activity?.runOnUiThread {
                    if (_binding == null) return@runOnUiThread
                    binding.swipeUsers.isRefreshing = false
                }
            }
        }
    }

    private fun showNameDialog(uid: String) {
        val input = EditText(requireContext())
        input.hint = "Nome Collaboratore"

        AlertDialog.Builder(requireContext())
            .setTitle("Abilita Admin")
            .setMessage("Inserisci il nome per il collaboratore con UID: $uid")
            .setView(input)
            .setPositiveButton("Abilita") { _, _ ->
                val name = input.text.toString().trim()
                // The trimmed text is sent as the collaborator name; an empty field still grants
                // admin.
                toggleAdmin(uid, 1, name)
            }
            .setNegativeButton("Annulla", null)
            .show()
    }

    private fun toggleAdmin(uid: String, status: Int, name: String) {
        thread {
            try {
                val nameEnc = URLEncoder.encode(name, "UTF-8")
                // The name is percent-encoded before being placed in the query, so spaces or
                // ampersands in it do not split the parameters.
                val url = "$adminApiUrl?key=$adminKey&action=set_admin&uid=$uid&status=$status&nome=$nameEnc"
                URL(url).readText()

                activity?.runOnUiThread {
                    if (_binding == null) return@runOnUiThread
                    // The body returned by readText is discarded, so any reply that arrives
                    // without an exception is treated as success and triggers a reload.
                    Toast.makeText(requireContext(), "Aggiornato", Toast.LENGTH_SHORT).show()
                    fetchUsers() // Ricarica lista
                }
            } catch(e: Exception) {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference here is what makes the null checks in the pending thread
        // callbacks skip their UI work.
        _binding = null
    }

    /**
     * Rows are the raw JSON objects from the server; onToggle receives the row's uid and the
     * status it should move to.
     */
    class UsersAdapter(private val items: List<JSONObject>, val onToggle: (String, Int) -> Unit) : RecyclerView.Adapter<UsersAdapter.VH>() {
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val txtUid: TextView = v.findViewById(R.id.txtAdminUserUid)
            val txtStatus: TextView = v.findViewById(R.id.txtAdminUserStatus)
            val btnToggle: MaterialButton = v.findViewById(R.id.btnAdminToggleUser)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_admin_user, parent, false))
        }
        override fun onBindViewHolder(vh: VH, position: Int) {
            val item = items[position]
            // A missing uid falls back to a fixed text, which is then shown and also passed to
            // onToggle.
            val uid = item.optString("uid", "?????")
            // 'is_admin' letto come int (0/1)
            val isAdmin = item.optInt("is_admin", 0) == 1
            val nome = item.optString("nome_collaboratore", "")

            vh.txtUid.text = "UID: $uid"

            var statusText = if(isAdmin) "STATO: ADMIN" else "STATO: USER"
            // The name is appended only for admins, e.g. is_admin 1 with nome_collaboratore
            // "Regia" gives "STATO: ADMIN (Regia)"; for users it is ignored.
            if(isAdmin && nome.isNotEmpty()) statusText += " ($nome)"

            vh.txtStatus.text = statusText
            // Colori: Verde se Admin, Grigio se User
            vh.txtStatus.setTextColor(if(isAdmin) 0xFF00C853.toInt() else 0xFFBDBDBD.toInt())

            // The label names the action the button will perform, the opposite of the current
            // state.
            vh.btnToggle.text = if(isAdmin) "REVOCA" else "ABILITA"
            // Inverte lo stato: 1 abilita, 0 revoca
            vh.btnToggle.setOnClickListener { onToggle(uid, if(!isAdmin) 1 else 0) }
        }
        override fun getItemCount() = items.size
    }
}
