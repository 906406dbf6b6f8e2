/*
 * Builds MangacopyComicDetailViewModel from two providers, one for MangacopyComicService and one
 * for ComicRepository, which create stores once. Each get call asks both providers for values at
 * that moment and passes them to newInstance. The view model therefore receives whatever the
 * providers yield per call, not values fixed when the factory was made. newInstance can also be
 * called directly with ready objects.
 */
package com.cyrerio.mangacopy.viewmodel;

import com.cyrerio.mangacopy.service.MangacopyComicService;
import com.cyrerio.manhuagui4a.repository.ComicRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MangacopyComicDetailViewModel_Factory implements Factory<MangacopyComicDetailViewModel> {
  private final Provider<MangacopyComicService> comicServiceProvider;

  private final Provider<ComicRepository> comicRepositoryProvider;

  private MangacopyComicDetailViewModel_Factory(
      Provider<MangacopyComicService> comicServiceProvider,
      Provider<ComicRepository> comicRepositoryProvider) {
    this.comicServiceProvider = comicServiceProvider;
    this.comicRepositoryProvider = comicRepositoryProvider;
  }

  @Override
  public MangacopyComicDetailViewModel get() {
    // The argument order must match newInstance and the view model constructor, with the service
    // first and the repository second.
    return newInstance(comicServiceProvider.get(), comicRepositoryProvider.get());
  }

  public static MangacopyComicDetailViewModel_Factory create(
      Provider<MangacopyComicService> comicServiceProvider,
      Provider<ComicRepository> comicRepositoryProvider) {
    return new MangacopyComicDetailViewModel_Factory(comicServiceProvider, comicRepositoryProvider);
  }

  public static MangacopyComicDetailViewModel newInstance(MangacopyComicService comicService,
      ComicRepository comicRepository) {
    return new MangacopyComicDetailViewModel(comicService, comicRepository);
  }
}
