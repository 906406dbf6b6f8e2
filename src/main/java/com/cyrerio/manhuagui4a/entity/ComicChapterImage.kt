/*
 * Wraps the URL of one image within a comic chapter.
 */
package com.cyrerio.manhuagui4a.entity

data class ComicChapterImage(
    val url: String
)
