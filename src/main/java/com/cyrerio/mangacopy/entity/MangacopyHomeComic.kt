/*
 * Holds a titled group of comics, which starts empty by default.
 */
package com.cyrerio.mangacopy.entity

data class MangacopyHomeComic(
    val title: String,
    val comicList: List<MangacopyComic> = listOf(),
)
