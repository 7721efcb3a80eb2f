package com.evdetec.apps.letscric

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View

import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * The app's start under Robolectric, the phone's stand-in: opens the launcher's activity against the
 * scores server at -Dscores.base_url and prints what the list screen shows. Run it as the README says;
 * `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, launcher).setup().get()
        val offline = activity.findViewById<View>(R.id.internet_connection_layout)
        val deadline = System.currentTimeMillis() + 10_000
        var message: String? = null
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            message = snackbar(activity)
            if (message != null || rows(activity).isNotEmpty() || offline.visibility == View.VISIBLE) break
            Thread.sleep(50)
        }
        when {
            message != null -> println(message)
            offline.visibility == View.VISIBLE -> println(activity.getString(R.string.internet_failed))
            rows(activity).isEmpty() -> println("Nothing came within 10 s.")
            else -> rows(activity).forEach(::println)
        }
    }
}
