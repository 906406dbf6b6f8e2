/*
 * Sort orders for comic queries, each pairing a request id with a display label.
 */
package com.cyrerio.mangacopy.entity

enum class MangacopyQuerySortType(val id: String, val title: String) {
    /**
     * A leading minus in the id marks descending order.
     */
    UPDATE_DESC("-datetime_updated", "更新时间↓"),
    UPDATE_ASC("datetime_updated", "更新时间↑"),
    POPULAR_DESC("-popular", "热度↓"),
    POPULAR_ASC("popular", "热度↑"),
    ;
}
