/*
 * Supplies the full-viewport loading and empty items for a home lazy list, each as a single reused
 * lambda. There is no error variant here.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsHomeScreen {
    /**
     * Sized with fillParentMaxSize, so the loading view takes the list's whole visible area while
     * nothing else is shown.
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
            // Centred "no data" text inside a column that takes the list's full viewport size.
            Text("暂无数据......", modifier = Modifier.padding(8.dp))
        }
    }
}
