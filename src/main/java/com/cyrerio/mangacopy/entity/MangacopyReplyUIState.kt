/*
 * Tracks the replies under one comment, whether they are expanded or loading, and any error.
 */
package com.cyrerio.mangacopy.entity

data class MangacopyReplyUIState(
    val data: List<MangacopyComicComment> = emptyList(),
    val isExpand: Boolean = false,
    val isLoading: Boolean = false,
    val commentId: String = "",
    val error: String = "",
)
