/*
 * Supplies an OkHttpClient to the Dagger graph. Each get() pulls a Context from the stored
 * provider and hands it to NetworkModule.INSTANCE.provideHttpClient.
 * Preconditions.checkNotNullFromProvides throws if that module method returns null, so a null
 * client never reaches callers.
 */
package com.cyrerio.manhuagui4a.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Context> contextProvider;

  private NetworkModule_ProvideHttpClientFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    // Nothing is cached here, so each call asks the module again; the static provideHttpClient
    // below runs the same path for a caller that already has a Context.
    return provideHttpClient(contextProvider.get());
  }

  public static NetworkModule_ProvideHttpClientFactory create(Provider<Context> contextProvider) {
    return new NetworkModule_ProvideHttpClientFactory(contextProvider);
  }

  public static OkHttpClient provideHttpClient(Context context) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideHttpClient(context));
  }
}
