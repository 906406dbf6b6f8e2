/*
 * Creates ComicViewModel instances from two providers, one for ComicService and one for
 * TagManager. get() resolves both at call time and passes them to newInstance, which calls the
 * constructor with the service first and the tag manager second.
 */
package com.cyrerio.manhuagui4a.viewmodel;

import com.cyrerio.manhuagui4a.service.ComicService;
import com.cyrerio.manhuagui4a.utils.TagManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ComicViewModel_Factory implements Factory<ComicViewModel> {
  /**
   * Not resolved until get() runs; create() only stores the provider.
   */
  private final Provider<ComicService> comicServiceProvider;

  private final Provider<TagManager> tagManagerProvider;

  private ComicViewModel_Factory(Provider<ComicService> comicServiceProvider,
      Provider<TagManager> tagManagerProvider) {
    this.comicServiceProvider = comicServiceProvider;
    this.tagManagerProvider = tagManagerProvider;
  }

  @Override
  public ComicViewModel get() {
    // The service is obtained before the tag manager; that order only matters if the providers
    // have side effects.
    return newInstance(comicServiceProvider.get(), tagManagerProvider.get());
  }

  public static ComicViewModel_Factory create(Provider<ComicService> comicServiceProvider,
      Provider<TagManager> tagManagerProvider) {
    return new ComicViewModel_Factory(comicServiceProvider, tagManagerProvider);
  }

  /**
   * Direct construction path for callers that already hold both dependencies.
   */
  public static ComicViewModel newInstance(ComicService comicService, TagManager tagManager) {
    return new ComicViewModel(comicService, tagManager);
  }
}
