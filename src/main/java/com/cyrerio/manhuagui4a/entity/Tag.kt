/*
 * Pairs a tag id with the name shown for that tag.
 */
package com.cyrerio.manhuagui4a.entity

data class Tag(
    val id: String,
    val name: String
)
