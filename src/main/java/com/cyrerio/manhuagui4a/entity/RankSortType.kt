/*
 * Ranking periods, each pairing an id string with a title.
 */
package com.cyrerio.manhuagui4a.entity

enum class RankSortType(val id: String, val title: String) {
    DAY("day", "日排行"),
    WEEK("week", "周排行"),
    MONTH("month", "月排行"),
    TOTAL("total", "总排行")
}
