/*
 * One page of ranked comics, with the total page count.
 */
package com.cyrerio.mangacopy.entity

data class MangacopyComicRankData(
    val totalPage: Int,
    val comicList: List<MangacopyComic>,
)
