/*
 * Wraps KeyModule.provide in a Dagger Factory of Boolean. create always returns the single
 * holder-held instance. get boxes the value from provide, which is always true.
 */
package com.cyrerio.mangacopy.viewmodel;

import dagger.internal.Factory;

public final class MangacopyRankViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MangacopyRankViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MangacopyRankViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MangacopyRankViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MangacopyRankViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
