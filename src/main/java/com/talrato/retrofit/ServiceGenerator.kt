package com.talrato.retrofit

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.talrato.R
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    @POST(".")
    fun call(@Body body: RequestBody): Call<ResponseBody>
}

object ServiceGenerator {
    // One client for every call, so that calls share its connections and threads.
    private val client = OkHttpClient()

    // Answers are handed to the main thread, where the screens update their views.
    fun createService(context: Context): ApiService = Retrofit.Builder()
            .baseUrl(context.getString(R.string.base_url))
            .client(client)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(ApiService::class.java)
}
