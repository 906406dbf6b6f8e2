/*
 * Ranking periods, each pairing a request id with a display label.
 */
package com.cyrerio.mangacopy.entity

enum class MangacopyRankSortType(val id: String, val title: String) {
    DAY("day", "日排行"),
    WEEK("week", "周排行"),
    MONTH("month", "月排行"),
    TOTAL("total", "总排行"),
    ;
}
