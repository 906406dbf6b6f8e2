/*
 * Wraps KeyModule.provide() as a Factory<Boolean>. create() returns one shared instance from a
 * lazy holder. get() boxes the true that provide() obtains by delegating to the module's static
 * method, so every call yields the same value.
 */
package com.cyrerio.manhuagui4a.viewmodel;

import dagger.internal.Factory;

public final class ComicDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxing turns the primitive true into Boolean.TRUE for the Factory contract.
    return provide();
  }

  public static ComicDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ComicDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ComicDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ComicDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
