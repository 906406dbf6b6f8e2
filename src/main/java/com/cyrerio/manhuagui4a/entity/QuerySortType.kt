/*
 * Query sort orders, each pairing an id string with a title.
 */
package com.cyrerio.manhuagui4a.entity

enum class QuerySortType(val id: String, val title: String) {
    NEW("new", "最新发布"),
    UPDATE("update", "最新更新"),
    VIEW("view", "人气最旺"),
    RATE("rate", "评分最高")
}
