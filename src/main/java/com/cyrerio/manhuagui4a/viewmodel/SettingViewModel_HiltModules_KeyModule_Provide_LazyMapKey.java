/*
 * Gives the key module entry's lazy class key as SettingViewModel's fully qualified name.
 */
package com.cyrerio.manhuagui4a.viewmodel;

public final class SettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.cyrerio.manhuagui4a.viewmodel.SettingViewModel";

  @SuppressWarnings("unused")
  static SettingViewModel keepFieldType;
}
