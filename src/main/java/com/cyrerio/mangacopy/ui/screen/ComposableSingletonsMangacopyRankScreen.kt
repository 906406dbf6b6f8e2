/*
 * Groups the rank screen's lazy-list placeholders as LazyItemScope lambdas. Each is created once
 * with the object, so the same reference is passed on every recomposition. Three of them fill the
 * parent list's viewport and center their content, while the append loader fills only the width so
 * it can follow the loaded rows.
 */
package com.cyrerio.mangacopy.ui.screen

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

import com.cyrerio.manhuagui4a.ui.screen.LoadingScreen

// Shared placeholder content (loading, error, empty) for the rank screen.
internal object ComposableSingletonsMangacopyRankScreen {

    /**
     * This is the same centered layout as the empty item, except that its text is bold.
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
     * Width-only sizing keeps the items already loaded visible above the indicator.
     */
    internal val appendLoadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen(Modifier.fillMaxWidth())
    }
}
