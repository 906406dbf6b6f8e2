/*
 * Supplies MangacopyComicService to Dagger with no dependencies: get and newInstance build a new
 * service on every call, while create hands back one shared factory held in a lazily loaded holder
 * class.
 */
package com.cyrerio.mangacopy.service;

import dagger.internal.Factory;

public final class MangacopyComicService_Factory implements Factory<MangacopyComicService> {
  @Override
  public MangacopyComicService get() {
    return newInstance();
  }

  public static MangacopyComicService_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MangacopyComicService newInstance() {
    return new MangacopyComicService();
  }

  private static final class InstanceHolder {
    static final MangacopyComicService_Factory INSTANCE = new MangacopyComicService_Factory();
  }
}
