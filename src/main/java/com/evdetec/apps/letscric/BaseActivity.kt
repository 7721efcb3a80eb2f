package com.evdetec.apps.letscric

import android.content.Context
import android.net.ConnectivityManager

import androidx.appcompat.app.AppCompatActivity

/**
 * Shared base of the app's screens: the connection check they make before each fetch.
 */
open class BaseActivity : AppCompatActivity() {

    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
