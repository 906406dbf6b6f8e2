/*
 * Bundles the ranking category and period used to query rankings.
 */
package com.cyrerio.mangacopy.entity

data class MangacopyRankQueryParam(
    val rankType: MangacopyRankType = MangacopyRankType.MALE,
    val sortType: MangacopyRankSortType = MangacopyRankSortType.DAY
) {
    companion object {
        /**
         * Shared default instance: male category, daily period.
         */
        val defaultQueryParam = MangacopyRankQueryParam()
    }
}
