package com.cyrerio.manhuagui4a.viewmodel;

/**
 * Holds ComicDetailViewModel's lazy key string for KeyModule.provide, plus a static field of that
 * type.
 */
public final class ComicDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ComicDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.cyrerio.manhuagui4a.viewmodel.ComicDetailViewModel";
}
