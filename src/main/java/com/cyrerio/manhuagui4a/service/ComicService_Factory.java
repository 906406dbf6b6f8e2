/*
 * Creates ComicService objects, which take no dependencies. create() hands back one shared
 * factory, while get() and newInstance() build a new service on every call.
 */
package com.cyrerio.manhuagui4a.service;

import dagger.internal.Factory;

public final class ComicService_Factory implements Factory<ComicService> {
  @Override
  public ComicService get() {
    return newInstance();
  }

  public static ComicService_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ComicService newInstance() {
    return new ComicService();
  }

  /**
   * The JVM initializes this holder on first access to INSTANCE and does so thread-safely, so
   * create() needs no locking.
   */
  private static final class InstanceHolder {
    static final ComicService_Factory INSTANCE = new ComicService_Factory();
  }
}
