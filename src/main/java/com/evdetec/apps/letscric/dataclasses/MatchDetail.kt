/*
 * Wraps a response as an error code, its message and a data payload for Gson to parse.
 */
package com.evdetec.apps.letscric.dataclasses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MatchDetail(
    @Expose
    @SerializedName("error")
    val error: Int,
    @Expose
    @SerializedName("error_message")
    val error_message: String,
    @Expose
    @SerializedName("data")
    val data: Data
)
