/*
 * Reads and writes string entries in the preferences file named PREFERENCES_FILE_NAME, which
 * sharedPreferencesOf supplies once when the object initializes.
 */
package com.cyrerio.manhuagui4a.utils

import android.content.SharedPreferences
import androidx.core.content.edit
import com.cyrerio.manhuagui4a.sharedPreferencesOf
import com.cyrerio.manhuagui4a.utils.Constants.PREFERENCES_FILE_NAME

object SharedPreferencesUtils {
    private val sharedPreferences: SharedPreferences = sharedPreferencesOf(PREFERENCES_FILE_NAME)

    @JvmOverloads
    fun getString(key: String, defValue: String = ""): String {
        return sharedPreferences.getString(key, defValue) ?: ""
    }

    fun edit(key: String, value: String) {
        // The core-ktx edit block applies asynchronously by default, so readers see the value at
        // once but the disk write may come later.
        sharedPreferences.edit {
            putString(key, value)
        }
    }
}
