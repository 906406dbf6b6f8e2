/*
 * Produces RankViewModel instances from one ComicService provider. create() keeps the provider,
 * and get() resolves a service at call time and forwards it to newInstance, which calls the
 * RankViewModel constructor.
 */
package com.cyrerio.manhuagui4a.viewmodel;

import com.cyrerio.manhuagui4a.service.ComicService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RankViewModel_Factory implements Factory<RankViewModel> {
  /**
   * Consulted on every get(); the factory stores no resolved service.
   */
  private final Provider<ComicService> comicServiceProvider;

  private RankViewModel_Factory(Provider<ComicService> comicServiceProvider) {
    this.comicServiceProvider = comicServiceProvider;
  }

  @Override
  public RankViewModel get() {
    return newInstance(comicServiceProvider.get());
  }

  public static RankViewModel_Factory create(Provider<ComicService> comicServiceProvider) {
    return new RankViewModel_Factory(comicServiceProvider);
  }

  /**
   * Static constructor wrapper for callers that already hold a ComicService.
   */
  public static RankViewModel newInstance(ComicService comicService) {
    return new RankViewModel(comicService);
  }
}
