/*
 * Creates ComicDetailViewModel instances for Dagger. The factory keeps providers for a
 * ComicService and a ComicRepository. get() resolves both and forwards them to newInstance, which
 * builds the view model with the service first and the repository second.
 */
package com.cyrerio.manhuagui4a.viewmodel;

import com.cyrerio.manhuagui4a.repository.ComicRepository;
import com.cyrerio.manhuagui4a.service.ComicService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ComicDetailViewModel_Factory implements Factory<ComicDetailViewModel> {
  /**
   * Read once per get(); the factory never holds a resolved service between calls.
   */
  private final Provider<ComicService> comicServiceProvider;

  private final Provider<ComicRepository> comicRepositoryProvider;

  private ComicDetailViewModel_Factory(Provider<ComicService> comicServiceProvider,
      Provider<ComicRepository> comicRepositoryProvider) {
    this.comicServiceProvider = comicServiceProvider;
    this.comicRepositoryProvider = comicRepositoryProvider;
  }

  @Override
  public ComicDetailViewModel get() {
    // Both dependencies are resolved fresh for this one view model, so two get() calls share
    // objects only if the providers themselves return the same ones.
    return newInstance(comicServiceProvider.get(), comicRepositoryProvider.get());
  }

  public static ComicDetailViewModel_Factory create(Provider<ComicService> comicServiceProvider,
      Provider<ComicRepository> comicRepositoryProvider) {
    return new ComicDetailViewModel_Factory(comicServiceProvider, comicRepositoryProvider);
  }

  /**
   * Constructor wrapper usable without providers; the argument order must match the
   * ComicDetailViewModel constructor.
   */
  public static ComicDetailViewModel newInstance(ComicService comicService,
      ComicRepository comicRepository) {
    return new ComicDetailViewModel(comicService, comicRepository);
  }
}
