/*
 * Builds MangacopyComicViewModel from a MangacopyComicService provider and a TagManager provider
 * that create captures. Each get call pulls current values from both providers and hands them to
 * newInstance. Whether the service and tag manager are shared is decided by the providers, not by
 * this factory.
 */
package com.cyrerio.mangacopy.viewmodel;

import com.cyrerio.mangacopy.service.MangacopyComicService;
import com.cyrerio.manhuagui4a.utils.TagManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MangacopyComicViewModel_Factory implements Factory<MangacopyComicViewModel> {
  private final Provider<MangacopyComicService> comicServiceProvider;

  private final Provider<TagManager> tagManagerProvider;

  private MangacopyComicViewModel_Factory(Provider<MangacopyComicService> comicServiceProvider,
      Provider<TagManager> tagManagerProvider) {
    this.comicServiceProvider = comicServiceProvider;
    this.tagManagerProvider = tagManagerProvider;
  }

  @Override
  public MangacopyComicViewModel get() {
    // The service comes first and the tag manager second, matching newInstance and the
    // constructor.
    return newInstance(comicServiceProvider.get(), tagManagerProvider.get());
  }

  public static MangacopyComicViewModel_Factory create(
      Provider<MangacopyComicService> comicServiceProvider,
      Provider<TagManager> tagManagerProvider) {
    return new MangacopyComicViewModel_Factory(comicServiceProvider, tagManagerProvider);
  }

  public static MangacopyComicViewModel newInstance(MangacopyComicService comicService,
      TagManager tagManager) {
    return new MangacopyComicViewModel(comicService, tagManager);
  }
}
