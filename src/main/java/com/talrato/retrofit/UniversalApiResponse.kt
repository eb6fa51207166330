/*
 * Wraps a JSON string in a POST body and sends it asynchronously through a service built for each
 * call; the answer goes to the given OnResponse.
 */
package com.talrato.retrofit

import android.content.Context
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UniversalApiResponse {
    // POSTs the JSON request to the server and hands the answer to onResponse.
    fun apicall(context: Context?, onResponse: OnResponse, json: String) {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        // A null context throws here. Any HTTP answer, error statuses included, goes to onSucces,
        // and only a failed transport reaches onError, with the throwable's message or its text.
        ServiceGenerator.createService(context!!).call(body).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                onResponse.onSucces(response)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                onResponse.onError(t.message ?: t.toString())
            }
        })
    }
}
