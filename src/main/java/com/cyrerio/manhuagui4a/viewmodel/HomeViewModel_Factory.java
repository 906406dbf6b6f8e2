/*
 * Builds HomeViewModel from a single ComicService provider. create() stores the provider. Each
 * get() fetches a service and passes it to newInstance, which only calls the constructor, so every
 * call returns a separate view model.
 */
package com.cyrerio.manhuagui4a.viewmodel;

import com.cyrerio.manhuagui4a.service.ComicService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Resolved lazily inside get(), never at construction.
   */
  private final Provider<ComicService> comicServiceProvider;

  private HomeViewModel_Factory(Provider<ComicService> comicServiceProvider) {
    this.comicServiceProvider = comicServiceProvider;
  }

  @Override
  public HomeViewModel get() {
    return newInstance(comicServiceProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<ComicService> comicServiceProvider) {
    return new HomeViewModel_Factory(comicServiceProvider);
  }

  /**
   * Provider-free path for callers that already own a ComicService.
   */
  public static HomeViewModel newInstance(ComicService comicService) {
    return new HomeViewModel(comicService);
  }
}
