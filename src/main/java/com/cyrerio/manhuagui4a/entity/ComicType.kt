/*
 * Pairs a comic type id with the name shown for it.
 */
package com.cyrerio.manhuagui4a.entity

data class ComicType(
    val id: String,
    val name: String
)
