/*
 * Builds one shared ApiServices client that parses JSON with Gson, on first access.
 */
package com.evdetec.apps.letscric.retrofit

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * The scores.base_url system property wins when set; Retrofit rejects a base URL not ending in
     * a slash.
     */
    private var BASE_URL = System.getProperty("scores.base_url") ?: "https://scores.example/"

    val instance: ApiServices by lazy {
        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        retrofit.create(ApiServices::class.java)
    }

}
