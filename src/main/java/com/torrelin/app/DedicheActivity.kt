/*
 * Hosts a web page for sending dedications in a WebView and hands it the stored user UID. The UID
 * is read once from shared preferences, appended to the page URL as the uid parameter, and also
 * exposed through the AndroidApp JavaScript object together with a method that closes the
 * activity. After a page load finishes, the client calls the page's getUID function if it exists,
 * so the page can pull the UID through that bridge.
 */
package com.torrelin.app

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.torrelin.app.databinding.ActivityDedicheWebBinding

class DedicheActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDedicheWebBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDedicheWebBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Recupera l'UID dalle preferenze
        val prefs = getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE)
        // getString is typed as nullable, so the elvis repeats the same fallback to give a
        // non-null String.
        val userUid = prefs.getString("user_uid", "--------") ?: "--------"

        binding.webViewDediche.settings.apply {
            // JavaScript must be on for both the AndroidApp bridge and the getUID call injected
            // after loading.
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
        }

        binding.webViewDediche.webChromeClient = WebChromeClient()

        // Interfaccia JavaScript (Ponte tra Web e Android)
        val jsInterface = object : Any() {
            @JavascriptInterface
            fun getUserID(): String {
                // JavascriptInterface methods run on a WebView background thread; returning the
                // captured val needs no UI access.
                return userUid
            }

            @JavascriptInterface
            fun closeWindow() {
                // finish must run on the main thread, hence the hop from the bridge thread.
                runOnUiThread {
                    finish() // Chiude l'activity
                }
            }
        }
        // Only the methods marked @JavascriptInterface are callable from the page, as
        // window.AndroidApp.getUserID() and window.AndroidApp.closeWindow().
        binding.webViewDediche.addJavascriptInterface(jsInterface, "AndroidApp")

        binding.webViewDediche.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                binding.progressBarDediche.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                binding.progressBarDediche.visibility = View.GONE
                // Richiama getUID() nella pagina, se definita
                view?.loadUrl("javascript:if(typeof getUID === 'function') getUID();")
            }
        }

        // Carica la pagina passando l'UID con il parametro ?uid=
        val urlConUid = "https://www.radio-station.example/dedicheapp.php?uid=$userUid"
        binding.webViewDediche.loadUrl(urlConUid)
    }

    override fun onDestroy() {
        // Destroyed before super.onDestroy so the WebView releases its resources while the
        // activity is still being torn down.
        binding.webViewDediche.destroy()
        super.onDestroy()
    }
}
