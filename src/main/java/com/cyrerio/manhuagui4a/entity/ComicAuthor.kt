/*
 * Pairs an author id with the name shown for that author.
 */
package com.cyrerio.manhuagui4a.entity

data class ComicAuthor(
    val id: String,
    val name: String
)
