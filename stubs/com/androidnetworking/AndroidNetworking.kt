// Stand-in for Fast Android Networking's download (not served here): the file is fetched with the
// given OkHttpClient on a background thread into dirPath, and progress and the result are posted to
// the main thread.
package com.androidnetworking

import android.os.Handler
import android.os.Looper
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

object AndroidNetworking {
    fun download(url: String, dirPath: String, fileName: String) = DownloadBuilder(url, dirPath, fileName)

    class DownloadBuilder(val url: String, val dirPath: String, val fileName: String) {
        private var client = OkHttpClient()

        // The tag and priority are ignored in this stub. In Fast Android Networking, a tag lets
        // AndroidNetworking.cancel(tag) stop the request, and the priority affects its scheduling.
        fun setTag(tag: Any) = this
        fun setPriority(priority: Priority) = this
        fun setOkHttpClient(client: OkHttpClient) = apply { this.client = client }
        fun build() = DownloadRequest(this, client)
    }

    class DownloadRequest(private val builder: DownloadBuilder, private val client: OkHttpClient) {
        private val main = Handler(Looper.getMainLooper())
        private var progressListener: DownloadProgressListener? = null

        fun setDownloadProgressListener(listener: DownloadProgressListener) = apply { progressListener = listener }

        fun startDownload(listener: DownloadListener) {
            Thread {
                try {
                    client.newCall(Request.Builder().url(builder.url).build()).execute().use { response ->
                        if (!response.isSuccessful) throw ANError("HTTP " + response.code())
                        val body = response.body()!!
                        val total = body.contentLength()
                        File(builder.dirPath).mkdirs()
                        File(builder.dirPath, builder.fileName).outputStream().use { out ->
                            val input = body.byteStream()
                            val buffer = ByteArray(8192)
                            var done = 0L
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                out.write(buffer, 0, n)
                                done += n
                                val now = done
                                main.post { progressListener?.onProgress(now, total) }
                            }
                        }
                    }
                    main.post { listener.onDownloadComplete() }
                } catch (e: Exception) {
                    val error = e as? ANError ?: ANError(e.toString())
                    main.post { listener.onError(error) }
                }
            }.start()
        }
    }
}
