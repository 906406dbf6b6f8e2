/*
 * Provides one app-wide OkHttpClient that passes every request through UserAgentInterceptor with
 * Constants.USER_AGENT. It uses Constants.TIMEOUT seconds as both the connect and the read
 * timeout.
 */
package com.cyrerio.manhuagui4a.di

import android.content.Context
import com.cyrerio.manhuagui4a.utils.Constants
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    @Provides
    @Singleton
    fun provideHttpClient(@ApplicationContext context: Context): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(UserAgentInterceptor(Constants.USER_AGENT))
            .connectTimeout(Constants.TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(Constants.TIMEOUT, TimeUnit.SECONDS)
            .build()
}
