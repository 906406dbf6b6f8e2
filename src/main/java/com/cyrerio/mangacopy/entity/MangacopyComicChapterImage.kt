/*
 * Pairs the URL of one chapter image with its index.
 */
package com.cyrerio.mangacopy.entity

data class MangacopyComicChapterImage(val url: String, val index:Int)
