package com.cyrerio.manhuagui4a.viewmodel;

/**
 * RankViewModel's lazy key string for KeyModule.provide, with a static field of that type.
 */
public final class RankViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static RankViewModel keepFieldType;

  public static String lazyClassKeyName = "com.cyrerio.manhuagui4a.viewmodel.RankViewModel";
}
