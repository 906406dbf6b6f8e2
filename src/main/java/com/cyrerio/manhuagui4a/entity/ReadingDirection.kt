/*
 * Each direction carries its text label in the value property.
 */
package com.cyrerio.manhuagui4a.entity

// 阅读方向：从左往右、从右往左、上下滑动
enum class ReadingDirection(val value: String) {
    LTR("从左往右"),
    RTL("从右往左"),
    WEBTOON("上下滑动")
}
