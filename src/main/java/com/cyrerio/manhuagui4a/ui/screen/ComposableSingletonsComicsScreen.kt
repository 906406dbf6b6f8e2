/*
 * Holds the fixed item blocks for a comics lazy list, one each for the failed, first-load, empty
 * and appending states. It also holds a RowScope label for a reset control. Each is created once
 * as an object val and reused.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsComicsScreen {
    // Shown when loading the list failed
    internal val errorItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillParentMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // fillParentMaxSize sizes this column to the parent list's viewport, not to its own
            // content, so the bold failure text sits centred even when there are no other rows.
            Text("加载失败~~", modifier = Modifier.padding(8.dp), fontWeight = FontWeight.Bold)
        }
    }

    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen(Modifier.fillParentMaxSize())
    }

    // Shown when the list is empty
    internal val emptyItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillParentMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // "暂无数据......" reads "no data yet"; it is centred the same way as the error item, but
            // in normal weight.
            Text("暂无数据......", modifier = Modifier.padding(8.dp))
        }
    }

    // Loading indicator at the end of the list
    internal val appendLoadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen(Modifier.fillMaxWidth())
    }

    /**
     * Text "重置" (reset) at 15sp. The RowScope receiver lets it be passed to any content slot typed
     * RowScope.() -> Unit.
     */
    internal val resetLabel: @Composable RowScope.() -> Unit = {
        Text(text = "重置", fontSize = 15.sp)
    }
}
