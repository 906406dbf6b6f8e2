/*
 * Wraps a list of Comic values as one row value.
 */
package com.cyrerio.manhuagui4a.entity

data class ComicRow(
    val comicList: List<Comic>
)
