/*
 * Turns counts into short display strings with k and w suffixes.
 */
package com.cyrerio.manhuagui4a.utils

import java.util.Locale

object StringUtils {
    /**
     * 将数值格式化为友好字符串
     */
    fun formatNumber(number: Long): String {
        // 12345 gives 1.2w, and 20000 gives 2.0w, trimmed to 2w. 9999 rounds to 10.0k and is shown
        // as 10k. Zero and negative numbers fall through to plain toString.
        return when {
            number >= 10000 -> {
                String.format(Locale.getDefault(), "%.1fw", number / 10000.0)
                    .replace(".0w", "w")
            }
            number >= 1000 -> {
                String.format(Locale.getDefault(), "%.1fk", number / 1000.0)
                    .replace(".0k", "k")
            }
            else -> number.toString()
        }
    }
}
