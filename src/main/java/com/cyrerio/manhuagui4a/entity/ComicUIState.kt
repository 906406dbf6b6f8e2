/*
 * Carries nullable data, a loading flag and error text; a default instance starts loading with
 * null data, and out T lets a state of a subtype pass as a supertype's.
 */
package com.cyrerio.manhuagui4a.entity

data class ComicUIState<out T>(
    val data: T? = null,
    val isLoading: Boolean = true,
    val error: String = ""
)
