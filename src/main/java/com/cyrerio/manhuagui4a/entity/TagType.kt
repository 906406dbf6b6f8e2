/*
 * Pairs a name with its list of Tag values.
 */
package com.cyrerio.manhuagui4a.entity

data class TagType(
    val name: String,
    val tagList: List<Tag>
)
