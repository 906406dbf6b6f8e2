/*
 * Gives the binds entry's lazy class key as a fully qualified class-name string.
 */
package com.cyrerio.manhuagui4a.viewmodel;

public final class SettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.cyrerio.manhuagui4a.viewmodel.SettingViewModel";

  @SuppressWarnings("unused")
  static SettingViewModel keepFieldType;
}
