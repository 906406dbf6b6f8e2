/*
 * Defines four navigation destinations, each bundling a route key, a display label and a Material
 * icon.
 */
package com.cyrerio.manhuagui4a

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.LibraryBooks
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.ui.graphics.vector.ImageVector

enum class AppDestinations(
    val route: String,
    val label: String,
    val icon: ImageVector,
) {
    /**
     * Routes are compared as plain strings, so each entry's route must stay unique among the four.
     */
    HOME("home", "首页", Icons.Default.Home),
    COMICS("comics", "漫画大全", Icons.AutoMirrored.Filled.LibraryBooks),
    RANK("rank", "排行榜", Icons.Filled.Leaderboard),
    MY("my", "我的", Icons.Default.AccountBox),
}
