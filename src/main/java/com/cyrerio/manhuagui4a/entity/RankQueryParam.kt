/*
 * Bundles a query type string and a rank sort, DAY by default; the companion keeps one
 * all-defaults instance.
 */
package com.cyrerio.manhuagui4a.entity

data class RankQueryParam(
    val queryType: String = "",
    val sortType: RankSortType = RankSortType.DAY
) {
    companion object {
        val defaultQueryParam: RankQueryParam = RankQueryParam()
    }
}
