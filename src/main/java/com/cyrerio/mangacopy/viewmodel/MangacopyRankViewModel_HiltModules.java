/*
 * Registers MangacopyRankViewModel in Dagger's multibinding maps. BindsModule adds the view model
 * to a ViewModel map under its class key. KeyModule adds a true boolean under the same key to mark
 * that the key exists.
 */
package com.cyrerio.mangacopy.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MangacopyRankViewModel_HiltModules {
  private MangacopyRankViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MangacopyRankViewModel.class)
    public abstract ViewModel binds(MangacopyRankViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(MangacopyRankViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
