/*
 * Provides the home screen with one plain loading composable and two LazyItemScope placeholders.
 * Each is held as a single lambda instance, created with the object and reused by every caller.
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
import androidx.compose.ui.unit.dp

import com.cyrerio.manhuagui4a.ui.screen.LoadingScreen

// Shared placeholder content (loading, empty) for the home screen.
internal object ComposableSingletonsMangacopyHomeScreen {

    /**
     * Modifier order matters here: the background is applied first, so the white covers the
     * full-width, 120dp-tall area set by the later modifiers.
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
     * The loader fills the parent list's viewport, so it takes the whole visible list area.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen(Modifier.fillParentMaxSize())
    }

    /**
     * The column fills the list viewport and centers one padded line of text in it.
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
}
