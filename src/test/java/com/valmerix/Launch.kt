/*
 * Drives one screen under Robolectric against a local Backend fed from a data file. It signs in
 * with the token, starts the named activity with string extras and waits out its requests. It then
 * does the clicks and the optional image pick. Finally it prints the visible texts, the latest
 * toast and dialog, a started intent's text and the analytics logs.
 */
package com.valmerix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.valmerix.backend.Backend
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * The start: mvn test -Dtest=Launch -Dactivity=<ActivityName> -Dextras=<key=value,...> -Dtoken=<token>
 * [-Dclicks=<view id names or button texts>] [-Dpick=<image file>] [-Ddata=<backend data file>].
 * Does the host's part, then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun launch() {
        val server = Backend(File(System.getProperty("data", "stubs/backend/data.json"))).start()
        signIn(System.getProperty("token"))
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName("com.valmerix.ui.activities." + System.getProperty("activity")) as Class<Activity>
        val intent = Intent(RuntimeEnvironment.getApplication(), screen)
        // Example: -Dextras=userId=7,note=a=b gives userId 7 and note a=b, since only the first =
        // splits; entries without = are dropped.
        System.getProperty("extras", "").split(",").filter { "=" in it }
            .forEach { intent.putExtra(it.substringBefore("="), it.substringAfter("=")) }
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        // Settled means the backend's request count stayed the same across one 300 ms pause. The
        // first check only records the count, since seen starts at -1. A count still changing
        // after 15 s fails the run.
        val settle = {
            var seen = -1
            waitFor("the requests", 15_000) { Thread.sleep(300); (server.requestCount == seen).also { seen = server.requestCount } }
        }
        settle()
        System.getProperty("clicks", "").split(",").filter { it.isNotBlank() }.forEach { name ->
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            // A name that is no view id falls back to the first Button in the tree whose text
            // equals it.
            val view = if (id != 0) activity.findViewById(id) else views(activity.window.decorView).find { it is Button && it.text == name }
            view?.performClick() ?: println("no view $name")
            settle()
        }
        System.getProperty("pick")?.let {
            val shadow = shadowOf(activity)
            // Answers the pending started-for-result intent with OK and the file's URI, as a
            // picker would.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(it))))
            settle()
        }
        views(activity.window.decorView).filterIsInstance<TextView>().filter { it.isShown }
            .forEach { println((if (it is Button) "[${it.text}]" else it.text)) }
        println("toast: " + ShadowToast.getTextOfLatestToast())
        println("dialog: " + ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message })
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let {
            // A chooser wraps the real intent in EXTRA_INTENT. That inner intent's text is
            // printed, or the started intent's own text when there is no wrapper.
            println("started: " + (it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: it).getStringExtra(Intent.EXTRA_TEXT))
        }
        ShadowLog.getLogsForTag("FirebaseAnalytics").forEach { println("analytics: " + it.msg) }
        server.shutdown()
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
}
