// Stand-in for RxHttp's plugins and await extensions (see RxHttp.kt beside it).
package rxhttp

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import rxhttp.wrapper.param.RxHttp

object RxHttpPlugins {
    /**
     * Reading this before init throws here, where RxHttp falls back to a default client.
     */
    lateinit var okHttpClient: OkHttpClient
        private set

    fun init(okHttpClient: OkHttpClient): RxHttpPlugins = apply { this.okHttpClient = okHttpClient }
}

fun interface Await<T> {
    suspend fun await(): T
}

/**
 * The body of a successful response; any other status, or a failed call, throws IOException.
 */
fun RxHttp.toAwaitString(): Await<String> = Await {
    withContext(Dispatchers.IO) {
        RxHttpPlugins.okHttpClient.newCall(buildRequest()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} ${response.request.url}")
            response.body?.string() ?: ""
        }
    }
}
