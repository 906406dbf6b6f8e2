/*
 * Constructs ComicSourceSiteManager with no arguments. The factory object itself comes from
 * create() as a single shared instance, but every get() still returns a new manager.
 */
package com.cyrerio.manhuagui4a.utils;

import dagger.internal.Factory;

public final class ComicSourceSiteManager_Factory implements Factory<ComicSourceSiteManager> {
  @Override
  public ComicSourceSiteManager get() {
    return newInstance();
  }

  public static ComicSourceSiteManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ComicSourceSiteManager newInstance() {
    return new ComicSourceSiteManager();
  }

  /**
   * Lazy-holder idiom: INSTANCE is built the first time create() touches it, under the class
   * loader's initialization lock.
   */
  private static final class InstanceHolder {
    static final ComicSourceSiteManager_Factory INSTANCE = new ComicSourceSiteManager_Factory();
  }
}
