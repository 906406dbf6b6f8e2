/*
 * Pairs a total page count with a list of comic rows, which callers must always supply.
 */
package com.cyrerio.manhuagui4a.entity

data class ComicData(
    val totalPage: Int,
    val comicRowList: List<ComicRow>
)
