/*
 * Carries one live update response parsed by Gson: an error code and message, then both scores,
 * the over, the match status, two current batters and the bowler.
 */
package com.evdetec.apps.letscric.dataclasses

import com.google.gson.annotations.SerializedName

/**
 * Scores and the over are typed as strings, so no numeric parsing happens here.
 */
data class UpdateDetail(
    @SerializedName("error")
    val error: Int,
    @SerializedName("error_message")
    val error_message: String,
    @SerializedName("teamAscore")
    val teamAscore: String,
    @SerializedName("teamBscore")
    val teamBscore: String,
    @SerializedName("over")
    val over: String,
    @SerializedName("matchStatus")
    val matchStatus: String,
    @SerializedName("currentPlayer1")
    val currentPlayer1: String,
    @SerializedName("currentPlayer2")
    val currentPlayer2: String,
    @SerializedName("currentBowler")
    val currentBowler: String
)
