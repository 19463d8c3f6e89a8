package com.torleria.nativeapp.data

import android.content.Context
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * The app's HTTP client for its backend: one OkHttpClient with the persistent cookie session,
 * paths relative to [BASE]. Redirects are not followed, since AuthApi reads the 3xx `Location`.
 */
class ApiClient(context: Context) {
    val cookieJar = PersistentCookieJar(context)

    val client: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .followRedirects(false)
        .followSslRedirects(false)
        .addInterceptor(ServerSetting)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    fun get(path: String): Response =
        client.newCall(Request.Builder().url(BASE + path).get().build()).execute()

    fun postForm(path: String, fields: Map<String, String>): Response {
        val form = FormBody.Builder()
        for ((name, value) in fields) form.add(name, value)
        return client.newCall(Request.Builder().url(BASE + path).post(form.build()).build()).execute()
    }

    fun postJson(path: String, fields: Map<String, String?>): Response {
        val body = JSONObject(fields).toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(BASE + path).post(body)
            .header("Accept", "application/json")
            .header("X-Requested-With", "XMLHttpRequest")
            .build()
        return client.newCall(request).execute()
    }

    companion object {
        const val BASE = "https://app.example"
    }
}

/**
 * The one setting that points every host the app names at another server: the system property
 * `mrc.server` (for example `http://127.0.0.1:8080`). Unset, requests go to the code's own URLs.
 */
object ServerSetting : Interceptor {
    const val PROPERTY = "mrc.server"

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().url(rewrite(chain.request().url.toString())).build())

    /** [url] pointed at the set server (same path and query); unchanged when none is set. */
    fun rewrite(url: String): String {
        val server = System.getProperty(PROPERTY)?.takeIf { it.isNotBlank() }?.toHttpUrl() ?: return url
        return url.toHttpUrl().newBuilder().scheme(server.scheme).host(server.host).port(server.port).build().toString()
    }
}
