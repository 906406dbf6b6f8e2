/*
 * Lists image server choices; each value holds a base URL, except AUTO, which holds a label.
 */
package com.cyrerio.manhuagui4a.entity

enum class ImageServer(val value: String) {
    AUTO("自动"),
    SERVER_FIRST("https://us.hamreus.com"),
    SERVER_SECOND("https://eu.hamreus.com"),
    SERVER_THIRD("https://eu2.hamreus.com")
}
