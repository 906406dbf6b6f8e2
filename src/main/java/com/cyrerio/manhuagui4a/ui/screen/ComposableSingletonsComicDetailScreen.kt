/*
 * Holds fixed composable blocks that a comic-detail lazy list can place as whole items for its
 * error, first-load, empty and load-more states. Each block is a LazyItemScope extension lambda,
 * so it can only run inside a lazy list item. Because each is a val of an object, it is built once
 * and the same instance is handed out on every use.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object ComposableSingletonsComicDetailScreen {
    // Shown when loading the list failed
    internal val errorItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillParentMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The column uses fillParentMaxSize, so it stretches to the list's visible area and
            // this bold "加载失败~~" (load failed) text lands in the centre of the screen.
            Text("加载失败~~", modifier = Modifier.padding(8.dp), fontWeight = FontWeight.Bold)
        }
    }

    /**
     * Fills the whole viewport because it stands in for the entire list, whereas appendLoadingItem
     * spans only the width so it fits under rows already shown.
     */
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
            Text("暂无数据......", modifier = Modifier.padding(8.dp))
        }
    }

    // Loading indicator at the end of the list
    internal val appendLoadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen(Modifier.fillMaxWidth())
    }
}
