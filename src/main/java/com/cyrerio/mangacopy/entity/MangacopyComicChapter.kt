/*
 * Holds one chapter's order, title, type, page count and the ids of its previous and next
 * chapters.
 */
package com.cyrerio.mangacopy.entity

data class MangacopyComicChapter(
    val id: String,
    val orderNo: Int,
    val title: String,
    val type: Int,
    val pageCount: Int,
    val prevId: String,
    val nextId: String
) {
    companion object {
        /**
         * Shared empty chapter with blank strings and zero order and pages, but type 1.
         */
        val emptyObj = MangacopyComicChapter("", 0, "", 1, 0, "", "")
    }
}
