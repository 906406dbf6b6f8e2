/*
 * Builds MangacopyRankViewModel from a MangacopyComicService provider and a TagManager provider
 * that create captures. Each get call pulls current values from both providers and hands them to
 * newInstance. Whether the service and tag manager are shared is decided by the providers, not by
 * this factory.
 */
package com.cyrerio.mangacopy.viewmodel;

import com.cyrerio.mangacopy.service.MangacopyComicService;
import com.cyrerio.manhuagui4a.utils.TagManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MangacopyRankViewModel_Factory implements Factory<MangacopyRankViewModel> {
  private final Provider<MangacopyComicService> comicServiceProvider;

  private final Provider<TagManager> tagManagerProvider;

  private MangacopyRankViewModel_Factory(Provider<MangacopyComicService> comicServiceProvider,
      Provider<TagManager> tagManagerProvider) {
    this.comicServiceProvider = comicServiceProvider;
    this.tagManagerProvider = tagManagerProvider;
  }

  @Override
  public MangacopyRankViewModel get() {
    // The service comes first and the tag manager second, matching newInstance and the
    // constructor.
    return newInstance(comicServiceProvider.get(), tagManagerProvider.get());
  }

  public static MangacopyRankViewModel_Factory create(
      Provider<MangacopyComicService> comicServiceProvider,
      Provider<TagManager> tagManagerProvider) {
    return new MangacopyRankViewModel_Factory(comicServiceProvider, tagManagerProvider);
  }

  public static MangacopyRankViewModel newInstance(MangacopyComicService comicService,
      TagManager tagManager) {
    return new MangacopyRankViewModel(comicService, tagManager);
  }
}
