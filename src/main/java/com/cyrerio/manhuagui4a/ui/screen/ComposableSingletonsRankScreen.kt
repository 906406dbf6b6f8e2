/*
 * Provides a rank lazy list's full-viewport loading and empty items and a reset label. Each is an
 * object val, so one instance is shared by every caller.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsRankScreen {
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen(Modifier.fillParentMaxSize())
    }

    // Shown when the list is empty
    internal val emptyItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillParentMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // fillParentMaxSize together with centre arrangement and alignment puts this text in
            // the middle of the visible list area.
            Text("暂无数据......", modifier = Modifier.padding(8.dp))
        }
    }

    /**
     * Text "重置" (reset) at 15sp, like the comics screen's label, for a RowScope content slot.
     */
    internal val resetLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "重置",
            fontSize = 15.sp
        )
    }
}
