/*
 * Robolectric tests of the match detail screen, opened with an intent that carries ID 7, so both
 * its requests end in id=7. open sets the details and update answers and returns the controller,
 * so a test can pause and resume the activity. Polling runs on the main looper's clock:
 * thirtySeconds moves that clock on by one poll interval, and waitFor pumps the looper until a
 * reply has been applied. Each test checks the screen's texts and visibility and the exact
 * requests recorded in asked.
 */
package com.evdetec.apps.letscric

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.evdetec.apps.letscric.ScoresServer.asked
import com.evdetec.apps.letscric.ScoresServer.waitFor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MatchDetailActivityTest {

    /**
     * The exact paths the dispatcher records for a details fetch and for an update poll.
     */
    private val detailsAsked = "/?get_live_score=sharo&id=7"
    private val updateAsked = "/?get_live_score_update=sharo&id=7"
    private val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)

    /**
     * A details answer whose matchStatus is set by the caller; "Live" is the value the tests use
     * to get polling and the live views.
     */
    private fun details(status: String) = """{"error":0,"error_message":"","data":{"teamA":"India","teamB":"Australia",
        "teamAflag":"${ScoresServer.url}flags/ind.png","teamBflag":"${ScoresServer.url}flags/aus.png","teamAscore":"120/2","teamBscore":"250","teamAcode":"IND","teamBcode":"AUS",
        "matchStatus":"$status","currentPlayer1":"Rohit","currentPlayer2":"Virat","currentBowler":"Starc",
        "over":"14.2","match_title":"1st ODI"}}"""

    /**
     * An update answer carrying only the score, over, status, batsmen and bowler fields, all of
     * which the poll overwrites.
     */
    private fun update(status: String, score: String) = """{"error":0,"error_message":"","teamAscore":"$score",
        "teamBscore":"250","over":"15.1","matchStatus":"$status","currentPlayer1":"Gill","currentPlayer2":"Virat",
        "currentBowler":"Hazlewood"}"""

    /**
     * The default update answers right after the details load, so the score moves from 120/2 to
     * 130/2 once the first update is applied.
     */
    private fun open(details: String?, update: String = update("Live", "130/2")): ActivityController<MatchDetailActivity> {
        ScoresServer.reset("get_live_score" to details, "get_live_score_update" to update)
        val intent = Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity::class.java).putExtra("ID", 7)
        return Robolectric.buildActivity(MatchDetailActivity::class.java, intent).setup()
    }

    private fun MatchDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MatchDetailActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun MatchDetailActivity.refresh() = findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.refresh, 0)
    /**
     * Running the posted tasks that fall due within 30 s sets off the next scheduled poll.
     */
    private fun thirtySeconds() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))

    @Test
    fun liveMatchShowsItsDetails() {
        // An error answer for the update keeps the values from the details, so the texts below
        // come from the details answer.
        val activity = open(details("Live"), """{"error":1,"error_message":"later"}""").get()
        waitFor { activity.shown(R.id.match_detail_layout) }
        assertEquals(detailsAsked, asked[0])
        assertEquals(listOf("1st ODI", "India", "120/2", "Australia", "250", "14.2", "Live", "Rohit", "Virat", "Starc"),
            listOf(R.id.match_title, R.id.match_a_name, R.id.match_a_score, R.id.match_b_name, R.id.match_b_score,
                R.id.match_over, R.id.status, R.id.player_one, R.id.player_two, R.id.bowler).map { activity.text(it) })
        // A live match shows the batsmen, the bowler and the live marker, and the loader is gone
        // once the data has arrived.
        assertEquals(listOf(true, true, true, true, false), listOf(R.id.player_one_layout, R.id.player_two_layout,
            R.id.bowler_layout, R.id.live, R.id.loader).map { activity.shown(it) })
        waitFor { listOf(R.id.match_a_image, R.id.match_b_image, R.id.live).all { activity.findViewById<ImageView>(it).drawable != null } }
    }

    @Test
    fun errorOrNoConnectionHidesTheLoaderAndSaysSo() {
        // An error answer, a 404 and having no network each hide the loader and show a snackbar.
        val activity = open("""{"error":1,"error_message":"no match"}""").get()
        waitFor { snackbar(activity) != null }
        assertEquals(false, activity.shown(R.id.loader))
        assertEquals(false, activity.shown(R.id.match_detail_layout))
        val notFound = open(null).get()
        waitFor { snackbar(notFound) != null }
        assertEquals(false, notFound.shown(R.id.loader))

        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = open(details("Live")).get()
        waitFor { snackbar(offline) != null }
        assertEquals(activity.getString(R.string.internet_failed), snackbar(offline))
        assertEquals(false, offline.shown(R.id.loader))
    }

    @Test
    fun liveScorePollsEveryThirtySecondsUntilTheMatchEnds() {
        val activity = open(details("Live")).get()
        waitFor { activity.text(R.id.match_a_score) == "130/2" }
        // Sets the next poll's answer and clears asked, so the poll's request is the only one
        // recorded.
        ScoresServer.answers["get_live_score_update"] = update("Live", "150/3")
        asked.clear()
        thirtySeconds()
        waitFor { activity.text(R.id.match_a_score) == "150/3" }
        assertEquals(listOf(updateAsked), asked)
        assertEquals("Gill", activity.text(R.id.player_one))
        // With no answer the poll gets a 404, and the score must stay at 150/3. The sleep and idle
        // let any late reply land before the check.
        ScoresServer.answers.remove("get_live_score_update")
        thirtySeconds()
        waitFor { asked.size == 2 }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("150/3", activity.text(R.id.match_a_score))

        // Any status other than Live ends the match: the last update is still applied, and then
        // the batsmen, bowler and over are hidden.
        ScoresServer.answers["get_live_score_update"] = update("India won", "190/3")
        thirtySeconds()
        waitFor { activity.text(R.id.status) == "India won" }
        assertEquals("190/3", activity.text(R.id.match_a_score))
        assertEquals(listOf(false, false, false, false), listOf(R.id.player_one_layout, R.id.player_two_layout,
            R.id.bowler_layout, R.id.match_over).map { activity.shown(it) })
        asked.clear()
        // After the match has ended, another 30 s sends no request.
        thirtySeconds()
        Thread.sleep(300)
        assertEquals(listOf<String>(), asked)
    }

    @Test
    fun leavingStopsPollingAndComingBackReloads() {
        val controller = open(details("Live"))
        waitFor { controller.get().text(R.id.match_a_score) == "130/2" }
        // While paused, no poll fires even after 30 s. Resuming fetches the details again before
        // anything else.
        controller.pause()
        asked.clear()
        thirtySeconds()
        Thread.sleep(300)
        assertEquals(listOf<String>(), asked)
        controller.resume()
        waitFor { asked.isNotEmpty() }
        assertEquals(detailsAsked, asked[0])
    }

    @Test
    fun refreshFetchesTheDetailsAgain() {
        // With a finished status, refresh fetches only the details again; without a network, it
        // shows the connection message instead.
        val activity = open(details("Stumps")).get()
        waitFor { activity.shown(R.id.match_detail_layout) }
        asked.clear()
        activity.refresh()
        waitFor { asked.isNotEmpty() }
        assertEquals(listOf(detailsAsked), asked)

        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.refresh()
        waitFor { snackbar(activity) != null }
        assertEquals(activity.getString(R.string.internet_failed), snackbar(activity))
    }

    @Test
    fun upArrowLeadsBackToTheList() {
        val activity = open(details("Stumps")).get()
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar).navigationIcon)
        // The up arrow is handled, and it leads to MainActivity as the parent screen.
        assertTrue(activity.onSupportNavigateUp())
        assertEquals(MainActivity::class.java.name, activity.supportParentActivityIntent!!.component!!.className)
    }
}
