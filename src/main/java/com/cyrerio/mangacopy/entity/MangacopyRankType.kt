/*
 * Ranking audience categories, each pairing a request id with a display label.
 */
package com.cyrerio.mangacopy.entity

enum class MangacopyRankType(val id: String, val title: String) {
    MALE("male", "男频"),
    FEMALE("female", "女频"),
    ;
}
