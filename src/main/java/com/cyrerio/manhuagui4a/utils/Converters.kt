/*
 * Room type converters that map Date to a Long of epoch milliseconds and back, passing null
 * through in both directions.
 */
package com.cyrerio.manhuagui4a.utils

import androidx.room.TypeConverter
import java.util.Date

class Converters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let {
            Date(it)
        }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
