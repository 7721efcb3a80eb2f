/*
 * Gson fills this class from one match's JSON object, key for key.
 */
package com.evdetec.apps.letscric.dataclasses

import com.google.gson.annotations.SerializedName

/**
 * All properties are var, so a parsed match can be changed in place.
 */
data class Match(
    @SerializedName("id")
    var id: Int,
    @SerializedName("teamA")
    var teamA: String,
    @SerializedName("teamB")
    var teamB: String,
    @SerializedName("teamAflag")
    var teamAflag: String,
    @SerializedName("teamBflag")
    var teamBflag: String
)
