/*
 * Holds one author's path word and display name from the comic detail's author array.
 */
package com.cyrerio.mangacopy.entity

data class MangacopyComicAuthor(
    val pathWord: String,
    val name: String,
)
