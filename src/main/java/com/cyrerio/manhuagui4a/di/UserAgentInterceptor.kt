/*
 * Rewrites the headers of each outgoing OkHttp request according to the comic source saved in
 * shared preferences. The manhuagui setting gets the injected user agent and a fixed Referer, and
 * any other value gets a fixed set of client headers.
 */
package com.cyrerio.manhuagui4a.di

import com.cyrerio.manhuagui4a.utils.Constants.COMIC_SOURCE_SITE_MANHUAGUI
import com.cyrerio.manhuagui4a.utils.Constants.SETTING_COMIC_SOURCE_SITE
import com.cyrerio.manhuagui4a.utils.SharedPreferencesUtils
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val userAgent: String): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        // The preference is read on every request, so switching source takes effect on the next
        // call without rebuilding the client.
        val newRequest = if(SharedPreferencesUtils.getString(SETTING_COMIC_SOURCE_SITE) == COMIC_SOURCE_SITE_MANHUAGUI){
            // 为发出的请求设置User-Agent
            requestBuilder.header("User-Agent", userAgent).header("Referer", "https://www.manhuagui.com/")
        }else{
            // header() replaces any existing value with the same name, so headers set by callers
            // are overwritten.
            requestBuilder.header("User-Agent", "COPY/3.0.0").header("platform", "1").header("version", "3.0.7")
        }.build()

        // 发出修改后的请求
        return chain.proceed(newRequest)
    }
}
