/*
 * Creates ReadHistoryViewModel from a ComicRepository provider. create() records the provider.
 * Each get() pulls a repository and passes it to newInstance, which only invokes the constructor,
 * so each call builds a separate view model around whatever repository the provider returns.
 */
package com.cyrerio.manhuagui4a.viewmodel;

import com.cyrerio.manhuagui4a.repository.ComicRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReadHistoryViewModel_Factory implements Factory<ReadHistoryViewModel> {
  /**
   * Queried inside get(), so the repository is not needed when the factory is created.
   */
  private final Provider<ComicRepository> comicRepositoryProvider;

  private ReadHistoryViewModel_Factory(Provider<ComicRepository> comicRepositoryProvider) {
    this.comicRepositoryProvider = comicRepositoryProvider;
  }

  @Override
  public ReadHistoryViewModel get() {
    // One provider lookup per view model; any sharing of the repository across view models is
    // decided by the provider.
    return newInstance(comicRepositoryProvider.get());
  }

  public static ReadHistoryViewModel_Factory create(
      Provider<ComicRepository> comicRepositoryProvider) {
    return new ReadHistoryViewModel_Factory(comicRepositoryProvider);
  }

  /**
   * Bypasses the provider for callers that already hold a repository.
   */
  public static ReadHistoryViewModel newInstance(ComicRepository comicRepository) {
    return new ReadHistoryViewModel(comicRepository);
  }
}
