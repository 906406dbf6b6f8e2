/*
 * Groups the fixed pieces of a reading-history screen: lazy-list items for failure, loading and an
 * empty history, plus text labels for import, export, delete-all and single-delete controls. The
 * item blocks run in LazyItemScope, and the labels run in RowScope so they fit row-typed content
 * slots. Every piece is a val built once in the object and reused.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object ComposableSingletonsReadHistoryScreen {
    // Shown when loading the list failed
    internal val errorItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillParentMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("加载失败~~", modifier = Modifier.padding(8.dp), fontWeight = FontWeight.Bold)
        }
    }

    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen(Modifier.fillParentMaxSize())
    }

    /**
     * The labels "导入" (import), "导出" (export) and "删除全部" (delete all) are plain Text with default
     * styling, unlike the 15sp reset labels elsewhere.
     */
    internal val importLabel: @Composable RowScope.() -> Unit = {
        Text(text = "导入")
    }

    internal val exportLabel: @Composable RowScope.() -> Unit = {
        Text(text = "导出")
    }

    internal val deleteAllLabel: @Composable RowScope.() -> Unit = {
        Text(text = "删除全部")
    }

    // Shown when the history is empty
    internal val emptyItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 150.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This column uses fillMaxWidth with a minimum height of 150dp rather than
            // fillParentMaxSize. It therefore does not claim the whole viewport, grows past 150dp
            // only if its content needs it, and can sit among other items.
            Text("暂无数据......", modifier = Modifier.padding(8.dp))
        }
    }

    /**
     * "删除" (delete) for a single-entry control, separate from deleteAllLabel.
     */
    internal val deleteLabel: @Composable RowScope.() -> Unit = {
        Text(text = "删除")
    }
}
