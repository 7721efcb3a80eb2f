/*
 * Holds one match's details as read by Gson: both teams' names, flags, scores and codes, the match
 * status, the two current players, the current bowler, the over and the title. Each SerializedName
 * gives the JSON key, which matches the property name except match_title, read into matchTitle.
 * Expose marks every field for inclusion when Gson is set to honour that annotation.
 */
package com.evdetec.apps.letscric.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Data(

        @Expose
        @SerializedName("teamA")
        val teamA: String,
        @Expose
        @SerializedName("teamB")
        val teamB: String,
        @Expose
        @SerializedName("teamAflag")
        val teamAflag: String,
        @Expose
        @SerializedName("teamBflag")
        val teamBflag: String,
        @Expose
        @SerializedName("teamAscore")
        val teamAscore: String,
        @Expose
        @SerializedName("teamBscore")
        val teamBscore: String,
        @Expose
        @SerializedName("teamAcode")
        val teamAcode: String,
        @Expose
        @SerializedName("teamBcode")
        val teamBcode: String,
        @Expose
        @SerializedName("matchStatus")
        val matchStatus: String,
        @Expose
        @SerializedName("currentPlayer1")
        val currentPlayer1: String,
        @Expose
        @SerializedName("currentPlayer2")
        val currentPlayer2: String,
        @Expose
        @SerializedName("currentBowler")
        val currentBowler: String,
        @Expose
        @SerializedName("over")
        val over: String,
        @Expose
        @SerializedName("match_title")
        val matchTitle: String
)
