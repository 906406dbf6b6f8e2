/*
 * Process-wide in-memory map. getData returns Any?, so callers must cast, and no method removes
 * entries.
 */
package com.cyrerio.manhuagui4a.utils

object MemoryCacheManager {
    private val cachedData = mutableMapOf<String, Any>()

    fun saveData(key: String, value: Any) {
        cachedData[key] = value
    }

    fun getData(key: String): Any? {
        return cachedData[key]
    }
}
