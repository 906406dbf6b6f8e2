/*
 * Holds comic search settings: a keyword, six filters that default to "ALL", and a sort order that
 * defaults to NEW.
 */
package com.cyrerio.manhuagui4a.entity

data class ComicQueryParam(
    val keyword: String = "",
    val area: String = "ALL",
    val genre: String = "ALL",
    val age: String = "ALL",
    val year: String = "ALL",
    val letter: String = "ALL",
    val status: String = "ALL",
    val sortType: QuerySortType = QuerySortType.NEW
) {
    companion object {
        /**
         * One shared instance with every default applied.
         */
        val defaultQueryParam = ComicQueryParam()
    }
}
