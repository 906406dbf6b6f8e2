/*
 * Wraps KeyModule.provide in a Dagger Factory of Boolean. create always returns the single
 * holder-held instance. get boxes the value from provide, which is always true.
 */
package com.cyrerio.mangacopy.viewmodel;

import dagger.internal.Factory;

public final class MangacopyHomeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MangacopyHomeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MangacopyHomeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MangacopyHomeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MangacopyHomeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
