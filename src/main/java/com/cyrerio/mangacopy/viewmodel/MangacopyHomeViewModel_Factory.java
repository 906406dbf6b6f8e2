/*
 * Builds MangacopyHomeViewModel from a single MangacopyComicService provider that create stores.
 * Each get call fetches a service from that provider and passes it to newInstance. newInstance can
 * also be called directly with an existing service.
 */
package com.cyrerio.mangacopy.viewmodel;

import com.cyrerio.mangacopy.service.MangacopyComicService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MangacopyHomeViewModel_Factory implements Factory<MangacopyHomeViewModel> {
  private final Provider<MangacopyComicService> comicServiceProvider;

  private MangacopyHomeViewModel_Factory(Provider<MangacopyComicService> comicServiceProvider) {
    this.comicServiceProvider = comicServiceProvider;
  }

  @Override
  public MangacopyHomeViewModel get() {
    // The provider is consulted on every call, and its result is never cached here.
    return newInstance(comicServiceProvider.get());
  }

  public static MangacopyHomeViewModel_Factory create(
      Provider<MangacopyComicService> comicServiceProvider) {
    return new MangacopyHomeViewModel_Factory(comicServiceProvider);
  }

  public static MangacopyHomeViewModel newInstance(MangacopyComicService comicService) {
    return new MangacopyHomeViewModel(comicService);
  }
}
