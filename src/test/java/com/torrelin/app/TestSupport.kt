package com.torrelin.app

import android.content.Intent
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.net.URL

/** Starts the app as Android does: the manifest's content providers, then MainActivity from its launcher intent. */
fun launchApp(): MainActivity {
    WorkManagerImpl.setDelegate(null)
    val context = org.robolectric.RuntimeEnvironment.getApplication()
    Robolectric.setupContentProvider(InitializationProvider::class.java, context.packageName + ".androidx-startup")
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/** Runs the main looper until the condition holds (network reads run on their own threads). */
fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("timed out waiting for: $what", condition())
}

/** A call to the station stand-in, as its other clients (the studio console, the admin pages) make it. */
fun station(url: String): String = URL(url).readText()
