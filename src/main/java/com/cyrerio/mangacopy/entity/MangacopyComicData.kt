/*
 * One page of results: the total page count plus a list of comic rows.
 */
package com.cyrerio.mangacopy.entity

data class MangacopyComicData(
    val totalPage: Int,
    val comicRowList: List<MangacopyComicRow>,
)
