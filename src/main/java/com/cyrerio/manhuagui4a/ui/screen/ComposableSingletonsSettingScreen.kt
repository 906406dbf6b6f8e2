/*
 * Holds the "清除缓存" (clear cache) label as one reused RowScope composable.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsSettingScreen {
    internal val clearCacheLabel: @Composable RowScope.() -> Unit = {
        Text("清除缓存")
    }
}
