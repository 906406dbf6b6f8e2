/*
 * Builds a ComicRepository for Dagger. create() stores a ComicDao provider, and each get() pulls a
 * DAO from it and passes it to newInstance, which only calls the repository constructor.
 */
package com.cyrerio.manhuagui4a.repository;

import com.cyrerio.manhuagui4a.dao.ComicDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ComicRepository_Factory implements Factory<ComicRepository> {
  private final Provider<ComicDao> comicDaoProvider;

  private ComicRepository_Factory(Provider<ComicDao> comicDaoProvider) {
    this.comicDaoProvider = comicDaoProvider;
  }

  @Override
  public ComicRepository get() {
    // The DAO is fetched at call time, not at factory creation, so the factory holds no repository
    // of its own.
    return newInstance(comicDaoProvider.get());
  }

  public static ComicRepository_Factory create(Provider<ComicDao> comicDaoProvider) {
    return new ComicRepository_Factory(comicDaoProvider);
  }

  public static ComicRepository newInstance(ComicDao comicDao) {
    return new ComicRepository(comicDao);
  }
}
