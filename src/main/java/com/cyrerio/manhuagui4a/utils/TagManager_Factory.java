/*
 * Assembles a TagManager from two services. create() stores providers for ComicService and
 * MangacopyComicService. get() pulls one of each and passes them to newInstance, which calls the
 * TagManager constructor with ComicService first and MangacopyComicService second.
 */
package com.cyrerio.manhuagui4a.utils;

import com.cyrerio.mangacopy.service.MangacopyComicService;
import com.cyrerio.manhuagui4a.service.ComicService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TagManager_Factory implements Factory<TagManager> {
  /**
   * Source of the first constructor argument, read again on every get().
   */
  private final Provider<ComicService> comicServiceProvider;

  private final Provider<MangacopyComicService> mangacopyComicServiceProvider;

  private TagManager_Factory(Provider<ComicService> comicServiceProvider,
      Provider<MangacopyComicService> mangacopyComicServiceProvider) {
    this.comicServiceProvider = comicServiceProvider;
    this.mangacopyComicServiceProvider = mangacopyComicServiceProvider;
  }

  @Override
  public TagManager get() {
    // The two providers are queried in argument order, ComicService then MangacopyComicService, so
    // any side effects of the first provider happen before the second is asked.
    return newInstance(comicServiceProvider.get(), mangacopyComicServiceProvider.get());
  }

  public static TagManager_Factory create(Provider<ComicService> comicServiceProvider,
      Provider<MangacopyComicService> mangacopyComicServiceProvider) {
    return new TagManager_Factory(comicServiceProvider, mangacopyComicServiceProvider);
  }

  /**
   * Static path that skips the providers, for callers that already hold both services; it returns
   * a new TagManager each time.
   */
  public static TagManager newInstance(ComicService comicService,
      MangacopyComicService mangacopyComicService) {
    return new TagManager(comicService, mangacopyComicService);
  }
}
