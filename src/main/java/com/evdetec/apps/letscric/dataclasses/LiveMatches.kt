/*
 * Wraps a match-list response: an error code and message, plus the matches read from the JSON key
 * macthes.
 */
package com.evdetec.apps.letscric.dataclasses

import com.google.gson.annotations.SerializedName

data class LiveMatches(
        @SerializedName("error")
        var error: Int,
        @SerializedName("error_message")
        var errorMessage: String,
        @SerializedName("macthes")
        var matches: ArrayList<Match>
)
