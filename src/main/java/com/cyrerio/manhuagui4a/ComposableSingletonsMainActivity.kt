/*
 * Holds two composable destination bodies typed as navigation graph content, one per comic source;
 * both render TestScreen and ignore the back-stack entry.
 */
package com.cyrerio.manhuagui4a

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.cyrerio.manhuagui4a.ui.screen.TestScreen

val mangacopyTestScreenContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    TestScreen()
}

val manhuaguiTestScreenContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    TestScreen()
}
