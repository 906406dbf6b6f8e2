/*
 * Wraps KeyModule.provide() as a Factory<Boolean>. create() hands out one lazily held instance.
 * Each get() returns the boxed true from the static module method, so the value is fixed.
 */
package com.cyrerio.manhuagui4a.viewmodel;

import dagger.internal.Factory;

public final class ReadHistoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive returned by provide().
    return provide();
  }

  public static ReadHistoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReadHistoryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ReadHistoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReadHistoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
