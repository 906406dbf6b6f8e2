/*
 * Holds prebuilt Compose lambdas for the comic detail screen: one composable with no receiver that
 * draws a loading box, and several LazyItemScope lambdas to emit as lazy-list items. Each val is
 * created once, when the object initializes, so every caller passes the same lambda reference on
 * each recomposition. The item lambdas that use fillParentMaxSize size themselves to the hosting
 * list's viewport, so their centered content lands mid-screen.
 */
package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cyrerio.manhuagui4a.ui.screen.LoadingScreen

// Shared placeholder content (loading, error, empty) for the comic detail screen.
internal object ComposableSingletonsMangacopyComicDetailScreen {

    /**
     * With no receiver scope, this lambda can be passed to composable slots outside a lazy list.
     * The background comes first in the chain, so the white covers the full-width, 120dp-tall area
     * that the later modifiers set.
     */
    internal val loadingDialogContent: @Composable () -> Unit = {
        LoadingScreen(
            Modifier
                .background(Color.White)
                .fillMaxWidth()
                .height(120.dp)
        )
    }

    /**
     * The column takes the whole list viewport and centers one bold, padded line of text in it.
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
     * Only the width is filled, so this indicator can follow the loaded rows without pushing them
     * off screen.
     */
    internal val appendLoadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen(Modifier.fillMaxWidth())
    }
}
