/*
 * Holds one comment; every field has a blank or zero default, so any subset can be given.
 */
package com.cyrerio.mangacopy.entity

data class MangacopyComicComment(
    val id: String = "",
    val userName: String = "",
    val avatar: String = "",
    val content: String = "",
    val addTime: String = "",
    /**
     * 回复数量
     */
    val replyCount: Int = 0,
    /**
     * 回复用户名
     */
    val parentUserName: String = "",
)
