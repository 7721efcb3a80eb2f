/*
 * Shows one match's details, chosen by the integer "ID" intent extra, and keeps the scores current
 * while the match is live. onCreate binds the views and the toolbar. Each onResume, and each tap
 * on the refresh menu item, checks the network and calls matchDetails, which fetches the full
 * record over Retrofit and hands it to displayDetails. When the status reads live, displayDetails
 * starts updateTextTask on a main-looper Handler. That task requests a smaller update and reposts
 * itself until an update reports a non-live status or onPause removes it. The id field and the
 * view references are shared between the first fetch and the polling loop.
 */
package com.evdetec.apps.letscric

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.evdetec.apps.letscric.dataclasses.Data
import com.evdetec.apps.letscric.dataclasses.MatchDetail
import com.evdetec.apps.letscric.dataclasses.UpdateDetail
import com.evdetec.apps.letscric.retrofit.RetrofitClient
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MatchDetailActivity : BaseActivity() {

    private var mToolbar: Toolbar? = null

    lateinit var mOver: TextView
    lateinit var mPlayerOne: TextView
    lateinit var mPlayerTwo: TextView
    lateinit var mBowler: TextView
    lateinit var mMatchStatus: TextView
    lateinit var mParent: ScrollView
    lateinit var mLiveImage: ImageView
    lateinit var playerOneLayout: LinearLayout
    lateinit var playerTwoLayout: LinearLayout
    lateinit var bowlerLayout: LinearLayout
    lateinit var matchDetailLayout: LinearLayout
    lateinit var mLoader: ProgressBar
    private lateinit var mMatchTitle: TextView
    private lateinit var mAName: TextView
    private lateinit var mBName: TextView
    private lateinit var mAImage: CircleImageView
    private lateinit var mBImage: CircleImageView
    lateinit var mAScore: TextView
    lateinit var mBScore: TextView
    /**
     * Match identifier read from the intent in onResume. It stays -1 when the extra is absent, and
     * that value is still passed to both requests as is.
     */
    var id: Int=-1
    /**
     * Schedules updateTextTask on the main thread. It is created in initViews, so onPause and the
     * polling loop depend on initViews having run first.
     */
    lateinit var mainHandler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because every findViewById there looks up a
        // view inside it.
        setContentView(R.layout.activity_match_detail)
        initViews()
        setUpToolbar()
    }

    private fun initViews() {
        mToolbar = findViewById(R.id.toolbar)
        mParent = findViewById(R.id.scroll_view)
        mMatchTitle = findViewById(R.id.match_title)
        mAName = findViewById(R.id.match_a_name)
        mBName = findViewById(R.id.match_b_name)
        mAImage = findViewById(R.id.match_a_image)
        mBImage = findViewById(R.id.match_b_image)
        mAScore = findViewById(R.id.match_a_score)
        mBScore = findViewById(R.id.match_b_score)
        mOver = findViewById(R.id.match_over)
        mPlayerOne = findViewById(R.id.player_one)
        mPlayerTwo = findViewById(R.id.player_two)
        mBowler = findViewById(R.id.bowler)
        mMatchStatus = findViewById(R.id.status)
        playerOneLayout = findViewById(R.id.player_one_layout)
        playerTwoLayout = findViewById(R.id.player_two_layout)
        bowlerLayout = findViewById(R.id.bowler_layout)
        matchDetailLayout = findViewById(R.id.match_detail_layout)
        mLiveImage = findViewById(R.id.live)
        mLoader = findViewById(R.id.loader)
        mainHandler = Handler(Looper.getMainLooper())
    }

    private fun setUpToolbar(){
        setSupportActionBar(mToolbar)
        supportActionBar?.setTitle(getString(R.string.app_name))
        mToolbar?.setTitleTextColor(Color.WHITE)
        supportActionBar?.setLogo(R.drawable.favicon)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_back)
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume rather than once in onCreate, so the id that the polling task reads
        // is set before any request is made.
        id=intent.getIntExtra("ID",-1)
        if(isNetworkAvailable()){
            matchDetails(id)
        }else{
            // No request is made on this path, so the loader is hidden here; otherwise no callback
            // would ever clear it.
            mLoader.visibility=View.GONE
            Snackbar.make(mParent,getString(R.string.internet_failed),Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Refresh repeats onResume's network check and fetch with the stored id and reports the item
     * as handled; any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.refresh -> {
                if(isNetworkAvailable()){
                    matchDetails(id)
                }else{
                    mLoader.visibility=View.GONE
                    Snackbar.make(mParent,getString(R.string.internet_failed),Snackbar.LENGTH_SHORT).show()
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    private fun matchDetails(id: Int) {
        // The loader stays visible until one of the two callbacks hides it. Retrofit on Android
        // delivers these callbacks on the main thread, so they can change views directly.
        mLoader.visibility=View.VISIBLE
        RetrofitClient.instance.getMatchDetail(id).enqueue(object : Callback<MatchDetail> {
            override fun onFailure(call: Call<MatchDetail>, t: Throwable) {
                mLoader.visibility=View.GONE
                // When the throwable has no message, toString() on the null shows the literal text
                // "null".
                Snackbar.make(mParent, t.message.toString(), Snackbar.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<MatchDetail>, response: Response<MatchDetail>) {
                val matchDetail = response.body()
                // An error of 0 is treated as success; anything else, or no body, gets a generic message.
                if (matchDetail?.error == 0) {
                    mLoader.visibility=View.GONE
                    matchDetailLayout.visibility=View.VISIBLE
                    // The null-safe check above can only equal 0 for a non-null body, so
                    // matchDetail is smart-cast and used here without ?.
                    val data = matchDetail.data
                    displayDetails(data)
                } else {
                    mLoader.visibility=View.GONE
                    Snackbar.make(
                        mParent,
                        "Something went wrong,please try later!",
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    private fun displayDetails(data: Data) {
        mMatchTitle.text=data.matchTitle
        mAName.text=data.teamA
        Glide.with(this).load(data.teamAflag).into(mAImage)
        mAScore.text=data.teamAscore
        mBName.text=data.teamB
        Glide.with(this).load(data.teamBflag).into(mBImage)
        mBScore.text=data.teamBscore
        mOver.text=data.over
        mMatchStatus.text=data.matchStatus
        // Lowercasing with an English locale keeps the result independent of the device language,
        // so "LIVE" and "Live" both match. Any other status leaves the player and bowler rows as
        // they are and starts no polling.
        if(data.matchStatus.toLowerCase(Locale.ENGLISH) == "live") {
            playerOneLayout.visibility=View.VISIBLE
            playerTwoLayout.visibility=View.VISIBLE
            bowlerLayout.visibility=View.VISIBLE
            mPlayerOne.text=data.currentPlayer1
            mPlayerTwo.text=data.currentPlayer2
            mBowler.text=data.currentBowler
            mLiveImage.visibility=View.VISIBLE
            Glide.with(this).load(R.raw.live).into(mLiveImage)
            if (!TextUtils.isEmpty(data.matchStatus)) {
                // Keep a single polling loop when details are reloaded
                mainHandler.removeCallbacks(updateTextTask)
                mainHandler.post(updateTextTask)
            }
        }
    }

    // Polls for score updates every 30 seconds while the match is live
    private val updateTextTask = object : Runnable {
        // Each run enqueues one update request and then schedules the next run right away, without
        // waiting for the response.
        override fun run() {
            RetrofitClient.instance.getUpdateMatchDetail(id).enqueue(object : Callback<UpdateDetail> {
                override fun onFailure(call: Call<UpdateDetail>, t: Throwable) {
                    // A failed update only shows a toast; the loop keeps running and tries again
                    // on the next run.
                    Toast.makeText(
                        this@MatchDetailActivity,
                        t.message, Toast.LENGTH_SHORT
                    ).show()
                }
                override fun onResponse(call: Call<UpdateDetail>, response: Response<UpdateDetail>) {
                    val update  = response.body()
                    // Only a body with error 0 is applied. Any other body, or no body, leaves the
                    // screen unchanged until the next run.
                    if(update?.error==0){
                        mAScore.text=update.teamAscore
                        mBScore.text=update.teamBscore
                        if(update.matchStatus.toLowerCase(Locale.ENGLISH)=="live") {
                            mOver.text=update.over
                            mPlayerOne.text=update.currentPlayer1
                            mPlayerTwo.text=update.currentPlayer2
                            mBowler.text=update.currentBowler
                        }else{
                            // The next run was already posted before this response arrived, so
                            // clearing every pending callback on the handler is what ends the
                            // loop. The player, bowler and overs rows are then hidden.
                            mainHandler.removeCallbacksAndMessages(null)
                            playerOneLayout.visibility=View.GONE
                            playerTwoLayout.visibility=View.GONE
                            bowlerLayout.visibility=View.GONE
                            mOver.visibility=View.GONE
                        }
                        // The status text is updated in both branches, so a finished match shows
                        // its final status.
                        mMatchStatus.text=update.matchStatus
                    }
                }
            })
            // Reposted every 30 seconds whether or not the request succeeds.
            mainHandler.postDelayed(this, 30 * 1000L)
        }
    }

    override fun onPause() {
        super.onPause()
        // Only the pending run is removed; a request already in flight can still update the views
        // when it returns. onResume fetches the full details again, and that restarts polling if
        // the match is still live.
        mainHandler.removeCallbacks(updateTextTask)
    }
}
