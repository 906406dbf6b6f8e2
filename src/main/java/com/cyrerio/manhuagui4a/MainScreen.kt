/*
 * Builds the main screen for each of the two comic sources on one shared scaffold: a bottom
 * navigation bar over a NavHost. Each entry point passes its tabs as (route, label, icon) triples,
 * plus lambdas that draw a tab, a comic detail and the ROUTE_SPLASH content. The history and
 * setting routes are the same for both sources. The current back stack entry decides whether the
 * bar shows and which item is selected. Two activity helpers sit beside it: one hides the system
 * bars while a composable stays, and one finds the Activity behind a Context.
 */
package com.cyrerio.manhuagui4a

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.cyrerio.mangacopy.ui.screen.MangacopyComicDetailScreen
import com.cyrerio.mangacopy.ui.screen.MangacopyComicsScreen
import com.cyrerio.mangacopy.ui.screen.MangacopyHomeScreen
import com.cyrerio.mangacopy.ui.screen.MangacopyRankScreen
import com.cyrerio.mangacopy.ui.screen.scrollListToTop
import com.cyrerio.manhuagui4a.ui.screen.ComicDetailScreen
import com.cyrerio.manhuagui4a.ui.screen.ComicsScreen
import com.cyrerio.manhuagui4a.ui.screen.HomeScreen
import com.cyrerio.manhuagui4a.ui.screen.MyScreen
import com.cyrerio.manhuagui4a.ui.screen.RankScreen
import com.cyrerio.manhuagui4a.ui.screen.ReadHistoryScreen
import com.cyrerio.manhuagui4a.ui.screen.SettingScreen
import com.cyrerio.manhuagui4a.utils.Constants.ROUTE_COMICDETAIL
import com.cyrerio.manhuagui4a.utils.Constants.ROUTE_COMICS
import com.cyrerio.manhuagui4a.utils.Constants.ROUTE_HOME
import com.cyrerio.manhuagui4a.utils.Constants.ROUTE_MY
import com.cyrerio.manhuagui4a.utils.Constants.ROUTE_RANK
import com.cyrerio.manhuagui4a.utils.Constants.ROUTE_READHISTORY
import com.cyrerio.manhuagui4a.utils.Constants.ROUTE_SETTING
import com.cyrerio.manhuagui4a.utils.Constants.ROUTE_SPLASH
import kotlinx.coroutines.launch

@Composable
fun ManhuaguiMain() {
    MainScaffold(
        AppDestinations.entries.map { Triple(it.route, it.label, it.icon) },
        tabScreen = { route, listState, navController ->
            when (route) {
                // A route with no branch in this when draws nothing.
                ROUTE_HOME -> HomeScreen(listState, navController)
                ROUTE_COMICS -> ComicsScreen(listState, navController)
                ROUTE_RANK -> RankScreen(listState, navController)
                // MyScreen is shared by both sources.
                ROUTE_MY -> MyScreen(listState, navController)
            }
        },
        detailScreen = { comicId, navController -> ComicDetailScreen(comicId, navController) },
        testScreen = manhuaguiTestScreenContent,
    )
}

@Composable
fun MangacopyMain() {
    MainScaffold(
        MangacopyAppDestinations.entries.map { Triple(it.route, it.label, it.icon) },
        tabScreen = { route, listState, navController ->
            when (route) {
                ROUTE_HOME -> MangacopyHomeScreen(listState, navController)
                ROUTE_COMICS -> MangacopyComicsScreen(listState, navController)
                ROUTE_RANK -> MangacopyRankScreen(listState, navController)
                ROUTE_MY -> MyScreen(listState, navController)
            }
        },
        detailScreen = { comicId, navController -> MangacopyComicDetailScreen(comicId, navController) },
        testScreen = mangacopyTestScreenContent,
    )
}

/**
 * The bottom bar (route, label, icon of each tab) over one NavHost. Each tab keeps its own list
 * state; tapping the tab that is already shown scrolls its list to the top.
 */
@Composable
private fun MainScaffold(
    destinations: List<Triple<String, String, ImageVector>>,
    tabScreen: @Composable (String, LazyListState, NavHostController) -> Unit,
    detailScreen: @Composable (String, NavHostController) -> Unit,
    testScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit,
) {
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    // rememberLazyListState is called inside associate, so its slots are matched by position.
    // destinations must keep the same order and length across recompositions, or states move
    // between tabs. Because they are remembered above the NavHost, a tab's scroll position
    // outlives leaving that tab.
    val listStates = destinations.associate { it.first to rememberLazyListState() }
    val backStackEntry by navController.currentBackStackEntryAsState()
    // This is null until the graph has an entry, which hides the bar. Detail, history, setting and
    // splash routes hide it too, since only tab routes are keys of listStates.
    val currentRoute = backStackEntry?.destination?.route
    Scaffold(
        bottomBar = {
            if (currentRoute in listStates.keys) {
                NavigationBar {
                    destinations.forEach { (route, label, icon) ->
                        NavigationBarItem(
                            selected = currentRoute == route,
                            onClick = {
                                if (currentRoute == route) {
                                    // The scroll runs in the scaffold's coroutine scope, so it is
                                    // cancelled if the scaffold leaves composition.
                                    scope.launch { scrollListToTop(listStates.getValue(route)) }
                                } else {
                                    navController.navigate(route) {
                                        // Popping to the start destination keeps the back stack at
                                        // the start plus at most one tab, and saveState stores
                                        // each popped tab's state. restoreState brings back what
                                        // the target tab held, and launchSingleTop stops a second
                                        // copy of a tab from being pushed.
                                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                }
                            },
                            icon = { Icon(icon, contentDescription = label) },
                            label = { Text(label) },
                        )
                    }
                }
            }
        }
    ) { innerPadding ->
        NavHost(navController, startDestination = ROUTE_HOME, modifier = Modifier.padding(innerPadding)) {
            // Registers one destination per tab, each handed the list state kept for its route.
            destinations.forEach { (route, _, _) ->
                composable(route) { tabScreen(route, listStates.getValue(route), navController) }
            }
            // comicId comes from the path; when it is absent, the detail screen gets an empty id.
            composable("$ROUTE_COMICDETAIL/{comicId}") {
                detailScreen(it.arguments?.getString("comicId") ?: "", navController)
            }
            composable(ROUTE_READHISTORY) { ReadHistoryScreen(navController) }
            composable(ROUTE_SETTING) { SettingScreen(navController) }
            // The splash route shows whatever testScreen content the caller passed.
            composable(ROUTE_SPLASH, content = testScreen)
        }
    }
}

/**
 * Hides the status and navigation bars while the caller is in composition, and shows them again
 * when it leaves.
 */
@Composable
fun HideSystemBars(activity: Activity) {
    // Keyed on activity: a new activity disposes the old effect, showing the bars on the old
    // window, and then hides them on the new one.
    DisposableEffect(activity) {
        val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        // With this behavior, a swipe from the screen edge shows the bars for a while without
        // undoing the hide.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
        onDispose {
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }
}

/**
 * Unwraps ContextWrappers until the Activity; throws when the context belongs to none.
 */
fun Context.findActivity(): Activity {
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    throw IllegalStateException("No activity in this context")
}
