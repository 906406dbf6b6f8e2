/*
 * Immutable chapter entry holding an id, a title and a page count, with no defaults.
 */
package com.cyrerio.manhuagui4a.entity

data class ComicChapter(
    val id: String,
    val title: String,
    val pageCount: Int,
)
