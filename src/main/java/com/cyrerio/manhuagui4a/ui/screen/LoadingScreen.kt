/*
 * Centers a circular progress indicator in a Box sized by the caller's modifier; TestScreen draws
 * only fixed text.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun LoadingScreen(modifier: Modifier = Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
fun TestScreen() {
    Text("Test")
}
