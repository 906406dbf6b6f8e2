/*
 * Enters ReadHistoryViewModel in two @LazyClassKey maps. KeyModule maps the class key to Boolean
 * true. BindsModule maps the same key to the injected ReadHistoryViewModel as a ViewModel, so both
 * maps share one key.
 */
package com.cyrerio.manhuagui4a.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReadHistoryViewModel_HiltModules {
  /**
   * Private empty constructor: the outer class only groups the nested modules.
   */
  private ReadHistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReadHistoryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ReadHistoryViewModel.class)
    public abstract ViewModel binds(ReadHistoryViewModel vm);
  }
}
