/*
 * Holds one theme's path word and display name from the comic detail's theme array.
 */
package com.cyrerio.mangacopy.entity

data class MangacopyComicType(
    val pathWord: String,
    val name: String,
)
