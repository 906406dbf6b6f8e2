/*
 * Immutable comment entry whose text fields, including the quoted parent content, all default to
 * empty strings.
 */
package com.cyrerio.manhuagui4a.entity

data class ComicComment(
    val userName: String = "",
    val avatar: String = "",
    val content: String = "",
    val parentContent: String = "",
    val addTime: String = "",
)
