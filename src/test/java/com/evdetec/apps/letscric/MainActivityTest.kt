/*
 * Robolectric tests of the match list screen against ScoresServer. Each test sets the server's
 * answers through open, builds MainActivity with setup, and then calls waitFor to run the main
 * looper until the reply shows up as rows, the offline panel or a snackbar. The network is
 * switched off through the shadow ConnectivityManager and switched back on with the saved network.
 * Requests are checked through asked, which records only "/?" queries and not flag images.
 */
package com.evdetec.apps.letscric

import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evdetec.apps.letscric.ScoresServer.asked
import com.evdetec.apps.letscric.ScoresServer.waitFor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Builds a list answer with one match per name, with ids 10, 20 and so on by position and each
     * team B named after team A with " B" added. For example, matches("India", "England") gives
     * ids 10 and 20 and the rows "India v India B" and "England v England B". The flag URLs point
     * at the server's flags/ path, which is served from stubs.
     */
    private fun matches(vararg teams: String) = """{"error":0,"error_message":"","macthes":[""" +
        teams.mapIndexed { i, t -> """{"id":${10 * (i + 1)},"teamA":"$t","teamB":"$t B","teamAflag":"${ScoresServer.url}flags/ind.png","teamBflag":"${ScoresServer.url}flags/aus.png"}""" }
            .joinToString(",") + "]}"

    private val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    /**
     * Read when the test class is built, before any test clears it, so a test can restore the
     * connection later.
     */
    private val network = connectivity.activeNetworkInfo

    /**
     * The answers must be set before setup, because the activity starts its fetch while it is
     * being set up.
     */
    private fun open(body: String?): MainActivity {
        ScoresServer.reset("get_live_matches" to body)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Fires the toolbar's refresh item the same way a tap would.
     */
    private fun refresh(activity: MainActivity) =
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.refresh, 0)

    @Test
    fun listShowsEveryMatch() {
        val activity = open(matches("India", "England"))
        waitFor { rows(activity).size == 2 }
        assertEquals(listOf("India v India B", "England v England B"), rows(activity))
        assertEquals(listOf("/?get_live_matches=sharo"), asked)
        val list = activity.findViewById<RecyclerView>(R.id.live_matches_list)
        // Both flag views of every shown row; the wait below lasts until the images from stubs
        // have loaded into them.
        val flags = (0 until list.childCount).flatMap { i -> listOf(R.id.team_a_image, R.id.team_b_image).map { list.getChildAt(i).findViewById<ImageView>(it) } }
        waitFor { flags.all { it.drawable != null } }
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(activity.getString(R.string.app_name), toolbar.title)
        assertNotNull(toolbar.logo)
    }

    @Test
    fun refreshFetchesTheNewList() {
        val activity = open(matches("India"))
        waitFor { rows(activity).isNotEmpty() }
        // Only the answer changes here; the list shows it only once refresh has fetched again.
        ScoresServer.answers["get_live_matches"] = matches("Pakistan", "Australia")
        refresh(activity)
        waitFor { rows(activity).size == 2 }
        assertEquals(listOf("Pakistan v Pakistan B", "Australia v Australia B"), rows(activity))
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing)
    }

    @Test
    fun noConnectionShowsThePanelUntilAFetchSucceeds() {
        // With no active network, the screen shows the panel and sends no request at all, so asked
        // stays empty.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = open(matches("India"))
        val panel = activity.findViewById<View>(R.id.internet_connection_layout)
        val list = activity.findViewById<View>(R.id.live_matches_list)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.GONE, list.visibility)
        assertEquals(listOf<String>(), asked)

        // Restores the saved network so the refresh below can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        refresh(activity)
        waitFor { rows(activity).isNotEmpty() }
        assertEquals(View.GONE, panel.visibility)
        assertEquals(View.VISIBLE, list.visibility)
    }

    @Test
    fun anErrorAnswerOffersRetry() {
        // An answer with error 1 still comes back with HTTP 200, yet it gives the generic message,
        // and its retry action sends a second request.
        val activity = open("""{"error":1,"error_message":"down","macthes":[]}""")
        waitFor { snackbar(activity) != null }
        assertEquals("Something went wrong, please try later!", snackbar(activity))
        assertEquals(1, asked.size)
        activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitFor { asked.size == 2 }

        // Null means there is no answer, so the server returns 404, and this gives the same
        // generic message.
        val notFound = open(null)
        waitFor { snackbar(notFound) != null }
        assertEquals("Something went wrong, please try later!", snackbar(notFound))
    }

    @Test
    fun aFailedRequestShowsItsMessage() {
        // An array where an object is expected makes parsing fail; the parser's own text reaches
        // the snackbar, and the spinner stops.
        val activity = open("[]")
        waitFor { snackbar(activity) != null }
        assertTrue(snackbar(activity)!!.contains("Expected BEGIN_OBJECT but was BEGIN_ARRAY"))
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing)
    }

    @Test
    fun tappingARowOpensThatMatch() {
        val activity = open(matches("India", "England"))
        waitFor { rows(activity).size == 2 }
        val list = activity.findViewById<RecyclerView>(R.id.live_matches_list)
        list.getChildAt(1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MatchDetailActivity::class.java.name, started.component!!.className)
        // The second row carries id 20, as matches numbers them.
        assertEquals(20, started.getIntExtra("ID", -1))

        // Without a network, tapping a row gives the connection message and starts no screen.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        list.getChildAt(0).performClick()
        waitFor { snackbar(activity) != null }
        assertEquals(activity.getString(R.string.internet_failed), snackbar(activity))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
