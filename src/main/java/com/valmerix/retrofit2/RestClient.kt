package com.valmerix.retrofit2

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Makes the backend's API. Its address is the system property api.base.url, read each time a
 * client is made; callbacks run on the main thread.
 */
object RestClient {

    private val client = OkHttpClient()

    /**
     * A new Retrofit is built on each call, so a changed api.base.url takes effect; the
     * OkHttpClient is shared.
     */
    @JvmStatic
    fun getApi(): ApiService = Retrofit.Builder()
        .baseUrl(System.getProperty("api.base.url", "http://localhost:8080/"))
        .client(client)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    @JvmStatic
    fun getUploadApi(): ApiService = getApi()
}
