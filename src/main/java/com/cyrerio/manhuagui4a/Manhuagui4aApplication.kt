/*
 * Records the application instance and hands the injected OkHttpClient to RxHttp. Coil also builds
 * its image loader on that client, so requests from both go through the same client.
 */
package com.cyrerio.manhuagui4a

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.Uri
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import okhttp3.OkHttpClient
import rxhttp.RxHttpPlugins

@HiltAndroidApp(Application::class)
class Manhuagui4aApplication : Hilt_Manhuagui4aApplication(), SingletonImageLoader.Factory {
    
    companion object {
        /**
         * Set in onCreate; reading it earlier, for example through sharedPreferencesOf, throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: Application
    }
    
    @Inject
    lateinit var okHttpClient: OkHttpClient
    
    override fun onCreate() {
        super.onCreate()
        instance = this
        // okHttpClient is only injected inside super.onCreate, so this call must stay after it.
        RxHttpPlugins.init(okHttpClient)
    }
    
    override fun newImageLoader(context: Context): ImageLoader {
        return ImageLoader.Builder(this)
            .components {
                add(
                    OkHttpNetworkFetcherFactory(callFactory = {
                        okHttpClient
                    }),
                    Uri::class
                )
            }
            .build()
    }
    
}

/**
 * Opens the named preferences file of the application in private mode.
 */
fun sharedPreferencesOf(name: String): SharedPreferences =
    Manhuagui4aApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
