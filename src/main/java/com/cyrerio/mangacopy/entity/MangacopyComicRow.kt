/*
 * Wraps a list of comics as one row.
 */
package com.cyrerio.mangacopy.entity

data class MangacopyComicRow(
    val comicList: List<MangacopyComic>,
)
