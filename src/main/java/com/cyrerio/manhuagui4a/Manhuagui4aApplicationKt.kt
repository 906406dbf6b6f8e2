@file:JvmName("Manhuagui4aApplicationKt")

package com.cyrerio.manhuagui4a

import android.content.Context
import android.content.SharedPreferences

/**
 * Throws if called before Manhuagui4aApplication.onCreate has set instance.
 */
fun sharedPreferencesOf(name: String): SharedPreferences =
    Manhuagui4aApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
