/*
 * Assembles SettingViewModel from providers for TagManager and ComicSourceSiteManager. create()
 * stores both providers. get() resolves them in that order and passes them to newInstance, which
 * calls the SettingViewModel constructor with the tag manager first and the site manager second.
 */
package com.cyrerio.manhuagui4a.viewmodel;

import com.cyrerio.manhuagui4a.utils.ComicSourceSiteManager;
import com.cyrerio.manhuagui4a.utils.TagManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingViewModel_Factory implements Factory<SettingViewModel> {
  /**
   * First constructor argument, fetched anew at every get().
   */
  private final Provider<TagManager> tagManagerProvider;

  /**
   * Second constructor argument; ComicSourceSiteManager_Factory builds a new manager on each call,
   * so sharing depends on how this provider is wired.
   */
  private final Provider<ComicSourceSiteManager> comicSourceSiteManagerProvider;

  private SettingViewModel_Factory(Provider<TagManager> tagManagerProvider,
      Provider<ComicSourceSiteManager> comicSourceSiteManagerProvider) {
    this.tagManagerProvider = tagManagerProvider;
    this.comicSourceSiteManagerProvider = comicSourceSiteManagerProvider;
  }

  @Override
  public SettingViewModel get() {
    // The TagManager lookup runs before the site manager lookup; that order only matters if either
    // provider has side effects.
    return newInstance(tagManagerProvider.get(), comicSourceSiteManagerProvider.get());
  }

  public static SettingViewModel_Factory create(Provider<TagManager> tagManagerProvider,
      Provider<ComicSourceSiteManager> comicSourceSiteManagerProvider) {
    return new SettingViewModel_Factory(tagManagerProvider, comicSourceSiteManagerProvider);
  }

  /**
   * Static path for callers holding both managers; the argument order matches the constructor.
   */
  public static SettingViewModel newInstance(TagManager tagManager,
      ComicSourceSiteManager comicSourceSiteManager) {
    return new SettingViewModel(tagManager, comicSourceSiteManager);
  }
}
