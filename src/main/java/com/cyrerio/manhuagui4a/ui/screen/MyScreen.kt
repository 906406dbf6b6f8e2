/*
 * Shows a padded, scrollable menu of two tappable rows, each with a leading icon, a label and a
 * trailing arrow, with a thin divider under each row. Tapping a row asks the supplied navigation
 * controller to open the "readHistory" or "setting" route. The scroll position is held in the
 * caller's list state, so it lasts as long as the caller keeps that state.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

@Composable
fun MyScreen(
    listState: LazyListState, navController: NavHostController
) {
    Box(
        Modifier
            .fillMaxSize()
            .padding(10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        //vertical list
        LazyColumn(Modifier.fillMaxSize(), listState) {
            // Both rows and both dividers sit in one lazy item, so the list composes and scrolls
            // them as a single unit. Splitting them into separate item calls would let each be
            // composed lazily on its own.
            item {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .clickable {
                            // No navigation options are passed, so each tap pushes the destination
                            // again, even if it is already on top.
                            navController.navigate("readHistory")
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null content description marks the icon as decorative, so accessibility
                    // services announce only the label text beside it.
                    Icon(imageVector = Icons.Filled.AutoStories, contentDescription = null)
                    Spacer(Modifier.width(3.dp))
                    Text(text = "观看记录", fontSize = 18.sp)
                    // This weighted spacer takes all width left after the icon, gap and label,
                    // which pushes the arrow to the row's right edge.
                    Spacer(modifier = Modifier.weight(1f))
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = null
                    )
                }
                // The divider separates the first row from the second.
                HorizontalDivider(
                    thickness = 1.dp
                )
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .clickable {
                            navController.navigate("setting")
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(imageVector = Icons.Filled.Settings, contentDescription = null)
                    Spacer(Modifier.width(3.dp))
                    Text(text = "设置", fontSize = 18.sp)
                    Spacer(modifier = Modifier.weight(1f))
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = null
                    )
                }

                // This closing divider sets off the last row in the same way as the one above it.
                HorizontalDivider(
                    thickness = 1.dp
                )
            }
        }
    }
}
