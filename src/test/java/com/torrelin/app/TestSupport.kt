package com.torrelin.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.WorkManagerImpl
import java.net.URL
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** Starts the app as Android does: the manifest's content providers, then MainActivity from its launcher intent. */
fun launchApp(): MainActivity {
    // A new process: the singletons of androidx.startup and WorkManager from the last test go.
    WorkManagerImpl.setDelegate(null)
    for ((type, field) in listOf(WorkManagerImpl::class.java to "sDefaultInstance", AppInitializer::class.java to "sInstance")) {
        type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
    val context = RuntimeEnvironment.getApplication()
    online()
    Robolectric.setupContentProvider(InitializationProvider::class.java, context.packageName + ".androidx-startup")
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/** The device is online: its network is connected, with internet, validated. */
fun online() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Runs the main looper, its clock going as real time does, until the condition holds. */
fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        if (condition()) return
        Thread.sleep(50)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("timed out waiting for: $what", condition())
}

// The station stand-in, called as its other clients (the studio console, the web form, the staff) call it.

const val ADMIN_API = "https://www.ondaserena.example/admin/api/api_admin_app.php"
const val NOW_PLAYING = "https://radio-admin.example/api/nowplaying/station"
const val CONSOLE = "https://www.station-site.example/uploads/LIVE/RADIO/CONSOLE/JSON/live-meta.json"

/** The studio console puts its live file. */
fun putConsole(json: String) {
    val conn = URL(CONSOLE).openConnection() as java.net.HttpURLConnection
    conn.requestMethod = "PUT"
    conn.doOutput = true
    conn.outputStream.use { it.write(json.toByteArray()) }
    conn.inputStream.use { it.readBytes() }
}


fun station(url: String): String = URL(url).readText()

/** The song on air, as the now-playing API gives it. */
fun nowPlayingSong(): JSONObject = JSONObject(station(NOW_PLAYING)).getJSONObject("now_playing").getJSONObject("song")

/** The listeners of the stream, as the now-playing API counts them. */
fun listeners() = JSONObject(station(NOW_PLAYING)).getJSONObject("listeners").getInt("total")

/** The song on air as the app shows it: "ARTIST - TITLE". */
fun songOnAir(): String {
    val song = nowPlayingSong()
    return "${song.getString("artist")} - ${song.getString("title")}".uppercase(Locale.getDefault())
}

/** A listener sends a dedica through the station's web form; it waits for approval. */
fun sendDedica(from: String, to: String, message: String) {
    val conn = URL("https://www.radio-station.example/dedicheapp.php").openConnection() as java.net.HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true
    val enc = { s: String -> java.net.URLEncoder.encode(s, "UTF-8") }
    conn.outputStream.use { it.write("uid=X&nome_mittente=${enc(from)}&nome_destinatario=${enc(to)}&messaggio=${enc(message)}".toByteArray()) }
    conn.inputStream.use { it.readBytes() }
}

/** Turns the app to one of its pages and gives that page's view once it is shown. */
fun MainActivity.page(index: Int, type: Class<out Fragment>): View {
    findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(index, false)
    waitFor("page $index") { supportFragmentManager.fragments.any { type.isInstance(it) && it.isResumed && it.view != null } }
    return supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()
}

/** The pager drops this page, as it does once the user has scrolled it out of its cache. */
fun View.leavePage() {
    val fragment = FragmentManager.findFragment<Fragment>(this)
    fragment.parentFragmentManager.beginTransaction().remove(fragment).commitNow()
}

/** Every row of a list, each bound by the list's own adapter as it would be when scrolled to. */
fun rows(list: RecyclerView): List<View> {
    val adapter = list.adapter ?: return emptyList()
    return (0 until adapter.itemCount).map { pos ->
        adapter.createViewHolder(list, adapter.getItemViewType(pos)).also { adapter.bindViewHolder(it, pos) }.itemView
    }
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
