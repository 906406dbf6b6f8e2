package com.cyrerio.manhuagui4a.viewmodel;

/**
 * Records ComicViewModel's lazy key string for BindsModule.binds, with a static field of that
 * type.
 */
public final class ComicViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ComicViewModel keepFieldType;

  public static String lazyClassKeyName = "com.cyrerio.manhuagui4a.viewmodel.ComicViewModel";
}
