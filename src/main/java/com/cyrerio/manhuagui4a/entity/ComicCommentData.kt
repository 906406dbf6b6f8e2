/*
 * Pairs a total page count with a list of comic comments that defaults to empty.
 */
package com.cyrerio.manhuagui4a.entity

data class ComicCommentData(
    val totalPage: Int,
    val comicCommentList: List<ComicComment> = emptyList()
)
