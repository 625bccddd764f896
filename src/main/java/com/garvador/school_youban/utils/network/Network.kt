/*
 * request wraps one GET in an Observable: fetch turns url and params into body text, parse pulls
 * checkResult apart, and value converts resultObject with Gson into the caller's type. Each stage
 * throws an IOException with a network or parse prefix, which arrives as onError.
 */
package com.garvador.school_youban.utils.network

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/** The server's envelope: {"checkResult":{"resultCode":"0000","resultMessage":"...","resultObject":...}}. */
class YBResponse<T>(val checkResult: CheckResult<T>? = null)

class CheckResult<T>(
    val resultCode: String? = null,
    val resultMessage: String? = null,
    val resultObject: T? = null
)

/**
 * GET requests: params go into the query (null values left out), the call runs on the IO
 * scheduler and the envelope is delivered on the main thread. A non-"0000" code is delivered as
 * is; only network, HTTP and parse failures become errors. For T = String, resultObject is the
 * raw JSON text of that node.
 */
object Network {
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    private val gson = Gson()

    fun <T> get(url: String, params: Map<String, Any?>?, clazz: Class<T>): Observable<YBResponse<T>> =
        request(url, params, clazz)

    /**
     * Works only for a plain T: a List type erases to List here, so lists go through getList.
     */
    inline fun <reified T> get(url: String, params: Map<String, Any?>? = null): Observable<YBResponse<T>> =
        get(url, params, T::class.java)

    /**
     * TypeToken builds List<clazz>, so Gson fills the list with clazz objects.
     */
    fun <T> getList(url: String, params: Map<String, Any?>?, clazz: Class<T>): Observable<YBResponse<List<T>>> =
        request(url, params, TypeToken.getParameterized(List::class.java, clazz).type)

    /**
     * fromCallable waits for subscribe, and each subscription sends a fresh request.
     */
    private fun <T> request(url: String, params: Map<String, Any?>?, type: Type): Observable<YBResponse<T>> =
        Observable.fromCallable { YBResponse<T>(parse(fetch(url, params), type)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    private fun fetch(url: String, params: Map<String, Any?>?): String {
        val builder = HttpUrl.parse(url)?.newBuilder() ?: throw IOException("网络错误: 无效的地址 $url")
        params?.forEach { (k, v) -> if (v != null) builder.addQueryParameter(k, v.toString()) }
        try {
            client.newCall(Request.Builder().url(builder.build()).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("网络错误: HTTP ${response.code()}")
                // use closes the response even when the status check throws; a missing body gives
                // "", which parse rejects.
                return response.body()?.string() ?: ""
            }
        } catch (e: IOException) {
            // An exception already carrying the network prefix passes through; any other, such as
            // a timeout, is wrapped with its message or class name.
            throw if (e.message?.startsWith("网络错误") == true) e else IOException("网络错误: ${e.message ?: e.javaClass.simpleName}", e)
        }
    }

    private fun <T> parse(body: String, type: Type): CheckResult<T>? {
        val node = try {
            JsonParser.parseString(body).asJsonObject.get("checkResult")
        } catch (e: Exception) {
            throw IOException("数据解析错误: ${e.message}", e)
        }
        // A missing or non-object checkResult gives YBResponse(null) rather than an error.
        if (node == null || !node.isJsonObject) return null
        val result = node.asJsonObject
        return try {
            CheckResult(text(result.get("resultCode")), text(result.get("resultMessage")), value(result.get("resultObject"), type))
        } catch (e: Exception) {
            throw IOException("数据解析错误: ${e.message}", e)
        }
    }

    /**
     * Primitives give their string form, so a numeric 0 reads as "0"; objects and arrays give
     * their JSON text.
     */
    private fun text(e: JsonElement?): String? = when {
        e == null || e.isJsonNull -> null
        e.isJsonPrimitive -> e.asString
        else -> e.toString()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> value(e: JsonElement?, type: Type): T? = when {
        e == null || e.isJsonNull -> null
        // Gson would fail to read an object into a String, so the node's text is returned instead.
        type == String::class.java -> text(e) as T
        else -> gson.fromJson<T>(e, type)
    }
}
