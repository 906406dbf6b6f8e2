/*
 * Holds search filters; the defaults mean no keyword, all themes and areas, sorted by update time
 * descending.
 */
package com.cyrerio.mangacopy.entity

data class MangacopyComicQueryParam(
    /**
     * 关键字
     */
    val keyword: String = "",
    /**
     * 主题 默认ALL
     */
    val theme: String = "ALL",
    /**
     * 地区 默认ALL
     */
    val area: String = "ALL",
    /**
     * 排序 默认更新时间降序
     */
    val sortType: MangacopyQuerySortType = MangacopyQuerySortType.UPDATE_DESC
) {
    companion object {
        /**
         * Shared instance built with every default.
         */
        val defaultQueryParam = MangacopyComicQueryParam()
    }
}
