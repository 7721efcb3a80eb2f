/*
 * Declares the three GET requests the app sends to the scores endpoint, each selected by a fixed
 * query flag; two also send a match id.
 */
package com.evdetec.apps.letscric.retrofit

import com.evdetec.apps.letscric.dataclasses.LiveMatches
import com.evdetec.apps.letscric.dataclasses.MatchDetail
import com.evdetec.apps.letscric.dataclasses.UpdateDetail
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiServices {

    @GET("?get_live_matches=sharo")
    fun getLiveMatches(): Call<LiveMatches>

    @GET("?get_live_score=sharo")
    fun getMatchDetail(@Query("id") id: Int): Call<MatchDetail>

    /**
     * Takes the same id as getMatchDetail but a different flag, and Gson maps the reply into
     * UpdateDetail.
     */
    @GET("?get_live_score_update=sharo")
    fun getUpdateMatchDetail(@Query("id") id: Int): Call<UpdateDetail>

}
