/*
 * Shows a list of live matches fetched over the network and opens a detail screen when a match is
 * tapped. The list can be refreshed by a swipe, a menu item or a Snackbar retry. onCreate binds
 * the views and starts the first fetch. getLiveMatches checks connectivity, then sends an
 * asynchronous Retrofit call whose callbacks stop the spinner and either rebuild the adapter or
 * show a message. matchesDetails holds the last successful list and is read by onItemClick. When
 * offline, the list is swapped for the connection layout, and the next successful response swaps
 * them back.
 */
package com.evdetec.apps.letscric

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evdetec.apps.letscric.adapters.LiveMatchesAdapter
import com.evdetec.apps.letscric.dataclasses.LiveMatches
import com.evdetec.apps.letscric.dataclasses.Match
import com.evdetec.apps.letscric.retrofit.RetrofitClient
import com.google.android.material.snackbar.Snackbar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : BaseActivity(), LiveMatchesAdapter.OnItemClickListener {

    lateinit var mParent: ConstraintLayout
    lateinit var mInternetConnection: LinearLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned only after a successful response; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var matchesDetails: ArrayList<Match>
    lateinit var mSwipeRefresh: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = getString(R.string.app_name)
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.WHITE)
        supportActionBar?.setLogo(R.drawable.favicon)

        mParent = findViewById(R.id.constraint_layout)
        mInternetConnection = findViewById(R.id.internet_connection_layout)
        recyclerView = findViewById(R.id.live_matches_list)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        mSwipeRefresh = findViewById(R.id.swipe_refresh)

        // mSwipeRefresh must already be bound here because getLiveMatches sets its refreshing
        // state.
        getLiveMatches()

        mSwipeRefresh.setOnRefreshListener { getLiveMatches() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.refresh -> {
                getLiveMatches()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu,menu)
        return true
    }

    /**
     * The spinner is turned on only when a request is actually sent, and every outcome (offline,
     * failure, error code, success) ends with it off.
     */
    internal fun getLiveMatches() {

        val haveInternetConnection = isNetworkAvailable()
        if(haveInternetConnection) {
            mSwipeRefresh.isRefreshing = true
            RetrofitClient.instance.getLiveMatches().enqueue(object : Callback<LiveMatches> {
                override fun onFailure(call: Call<LiveMatches>, t: Throwable) {
                    Snackbar.make(mParent, t.message.toString(), Snackbar.LENGTH_LONG).show()
                    if (mSwipeRefresh.isRefreshing) {
                        mSwipeRefresh.isRefreshing = false
                    }
                }

                override fun onResponse(call: Call<LiveMatches>, response: Response<LiveMatches>) {
                    val matchResponse = response.body()

                    // The safe call turns a null body into null rather than 0, so a missing body
                    // takes the error branch; only error code 0 counts as success.
                    if (matchResponse?.error == 0) {
                        // Reverses the swap made by the offline branch, so the list reappears once
                        // data arrives.
                        if(mInternetConnection.visibility == View.VISIBLE) {
                            mInternetConnection.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                        }

                        if (mSwipeRefresh.isRefreshing) {
                            mSwipeRefresh.isRefreshing = false
                        }

                        matchesDetails = matchResponse.matches
                        // A new adapter is built for each response, so the click listener must be
                        // registered again on each one.
                        val liveMatchesAdapter = LiveMatchesAdapter(this@MainActivity, matchesDetails)
                        recyclerView.adapter = liveMatchesAdapter
                        liveMatchesAdapter.setOnItemClickListener(this@MainActivity)
                    } else {
                        mSwipeRefresh.isRefreshing = false
                        Snackbar.make(
                                mParent,
                                "Something went wrong, please try later!",
                                Snackbar.LENGTH_LONG
                        )
                                .setAction("Retry") { getLiveMatches() }
                                .show()
                    }
                }
            })
        }else{
            mSwipeRefresh.isRefreshing = false
            // The swap happens only while the list is visible, so repeated offline refreshes leave
            // the layout unchanged.
            if (recyclerView.visibility == View.VISIBLE) {
                recyclerView.visibility = View.GONE
                mInternetConnection.visibility = View.VISIBLE
            }
        }
    }

    override fun onItemClick(position: Int) {
        // The position indexes matchesDetails, which is the same list the current adapter was
        // given.
        val clickedMatch: Match = matchesDetails[position]
        val haveInternetConnection = isNetworkAvailable()
        if(haveInternetConnection) {
            moveScreen(clickedMatch.id)
        }else{
            Snackbar.make(mParent, getString(R.string.internet_failed), Snackbar.LENGTH_LONG).show()
        }
    }

    private fun moveScreen(id: Int) {
        val intent = Intent(this, MatchDetailActivity::class.java)
        // The "ID" key carries the match id to MatchDetailActivity.
        intent.putExtra("ID", id)
        startActivity(intent)
    }
}
