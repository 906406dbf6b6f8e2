/*
 * Pairs an update date string with comics, an empty list by default.
 */
package com.cyrerio.manhuagui4a.entity

data class UpdateComic(
    val updateDate: String,
    val comicList: List<Comic> = listOf()
)
