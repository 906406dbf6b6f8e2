/*
 * Holds the view model's full class name as a string map key, plus a field typed to that class.
 */
package com.cyrerio.mangacopy.viewmodel;

public final class MangacopyComicViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.cyrerio.mangacopy.viewmodel.MangacopyComicViewModel";

  static MangacopyComicViewModel keepFieldType;
}
