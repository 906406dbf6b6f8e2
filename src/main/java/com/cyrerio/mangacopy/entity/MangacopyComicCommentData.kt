package com.cyrerio.mangacopy.entity

/**
 * 漫画评论数据
 * @param totalPage 总页数
 * @param comicCommentList 评论列表
 */
data class MangacopyComicCommentData(
    val totalPage: Int,
    val comicCommentList: List<MangacopyComicComment> = emptyList()
)
