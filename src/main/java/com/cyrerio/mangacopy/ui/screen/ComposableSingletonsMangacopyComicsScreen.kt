/*
 * Supplies the comics screen with prebuilt Compose lambdas: LazyItemScope lambdas for lazy-list
 * states and a RowScope label. Each is created once, when the object initializes, so callers reuse
 * one reference across recompositions.
 */
package com.cyrerio.mangacopy.ui.screen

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

import com.cyrerio.manhuagui4a.ui.screen.LoadingScreen

// Shared placeholder content (loading, error, empty, reset button) for the comics screen.
internal object ComposableSingletonsMangacopyComicsScreen {

    /**
     * fillParentMaxSize sizes the column to the hosting list's viewport, so centering puts the
     * bold text mid-screen instead of at the top of the list.
     */
    internal val errorItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillParentMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "\u52a0\u8f7d\u5931\u8d25~~",
                modifier = Modifier.padding(8.dp),
                fontWeight = FontWeight.Bold
            )
        }
    }

    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen(Modifier.fillParentMaxSize())
    }

    /**
     * This uses the same centered, viewport-filling layout as the error item, but the text has no
     * bold weight.
     */
    internal val emptyItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillParentMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("\u6682\u65e0\u6570\u636e......", modifier = Modifier.padding(8.dp))
        }
    }

    /**
     * Only the width is filled, so this indicator can sit after the loaded rows without pushing
     * them off screen.
     */
    internal val appendLoadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen(Modifier.fillMaxWidth())
    }

    /**
     * The RowScope receiver matches Row-scoped content slots, such as the content of a Material3
     * Button. The text is drawn at a fixed 15sp.
     */
    internal val resetLabel: @Composable RowScope.() -> Unit = {
        Text("\u91cd\u7f6e", fontSize = 15.sp)
    }
}
