/*
 * Immutable value bundling a list of file strings, a path and an SLDto.
 */
package com.cyrerio.manhuagui4a.service

data class ComicDto(
    val files: List<String>,
    val path: String,
    val sl: SLDto
)
