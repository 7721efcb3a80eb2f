package com.evdetec.apps.letscric

import android.app.Activity
import android.os.Looper
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The scores server for the tests: records each request and answers it by its first parameter (404
 * when it has no answer), and serves any other path from stubs/ (the flags). It starts once a run, and
 * RetrofitClient is pointed at it before its first use.
 */
object ScoresServer {
    val answers = ConcurrentHashMap<String, String>()
    val asked = CopyOnWriteArrayList<String>()
    val url: String

    init {
        val server = MockWebServer()
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path
                if (!path.startsWith("/?")) return MockResponse().setBody(Buffer().write(File("stubs$path").readBytes()))
                asked += path
                val answer = answers[path.substring(2).substringBefore("=")]
                    ?: return MockResponse().setResponseCode(404)
                return MockResponse().setBody(answer)
            }
        })
        server.start()
        url = server.url("/").toString()
        System.setProperty("scores.base_url", url)
    }

    /** A null body leaves that request unanswered: 404. */
    fun reset(vararg bodies: Pair<String, String?>) {
        answers.clear()
        bodies.forEach { (request, body) -> body?.let { answers[request] = it } }
        asked.clear()
    }

    /** Runs the main looper, 10 ms of its clock at a time, until [done] holds; fails after 5 s. */
    fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }
}

// What the screen shows, read by the tests and by Launch (which must not start the server above).

fun snackbar(activity: Activity): String? = activity.window.decorView
    .findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.live_matches_list).let { list ->
    (0 until list.childCount).map { i ->
        val row = list.getChildAt(i)
        row.findViewById<TextView>(R.id.team_a_name).text.toString() + " v " + row.findViewById<TextView>(R.id.team_b_name).text
    }
}
