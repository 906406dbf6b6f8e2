/*
 * Shows the paged reading history as a pull-to-refresh list, with a toolbar to import, export or
 * wipe the history and a card per comic that opens its detail page. Both the paging data and the
 * list's scroll state come from ReadHistoryViewModel, so the view model owns the pager and keeps
 * the scroll position. Import reads a chosen file into one string and hands it to the view model.
 * Export first asks the view model for a JSON string and stashes it, then opens a document picker
 * and writes the stash to the chosen file. Import and both delete actions report a Boolean through
 * a callback, which the screen turns into a short toast.
 */
package com.cyrerio.manhuagui4a.ui.screen

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import coil3.compose.AsyncImage
import com.cyrerio.manhuagui4a.viewmodel.ReadHistoryViewModel
import kotlinx.coroutines.launch

/**
 * navController is used only to open a comic's detail page from a card.
 */
@Composable
fun ReadHistoryScreen(
    navController: NavHostController,
    readHistoryViewModel: ReadHistoryViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The resulting LazyPagingItems drives every branch below through its itemCount, loadState and
    // indexed access. Reading an index also tells Paging which page to load next.
    val comicReadHistory = readHistoryViewModel.comicReadHistoryPagerData.collectAsLazyPagingItems()
    // The scroll state lives in the view model rather than in remember, so the position outlives
    // this composition, for instance after returning from a detail page.
    val comicReadHistoryListState = readHistoryViewModel.comicReadHistoryListState

    // derivedStateOf makes readers react only when this Boolean flips, not on every scroll offset
    // change. It becomes true once the first row, whether that is the toolbar or a status row
    // above it, has scrolled out of view.
    val isToTopBtnVisible by remember { derivedStateOf { comicReadHistoryListState.firstVisibleItemIndex > 0 } }

    var isRefreshing by remember { mutableStateOf(false) }

    // Keyed on the scope, the list state and the paging items, so the lambda is rebuilt if any of
    // them is replaced and never calls refresh on a stale LazyPagingItems.
    val onRefresh = remember(
        scope,
        comicReadHistoryListState,
        comicReadHistory
    ) {
        {
            // The scroll runs in its own coroutine, so it goes alongside the refresh instead of
            // delaying it. At index 0 there is nothing to scroll.
            if (isToTopBtnVisible) {
                scope.launch {
                    comicReadHistoryListState.animateScrollToItem(0)
                }
            }
            // refresh() only requests a reload and returns at once, so both flag writes happen
            // within this one call. Reload progress then appears as the Loading row below.
            isRefreshing = true
            comicReadHistory.refresh()
            isRefreshing = false
        }
    }

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .fillMaxSize()
            .padding(10.dp)
    ) {
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = onRefresh
        ) {

            LazyColumn(
                state = comicReadHistoryListState,
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // Only the refresh load state is checked here. A first load or a pull-to-refresh
                // therefore adds one status row above the toolbar.
                when (comicReadHistory.loadState.refresh) {
                    is LoadState.Loading -> {
                        item {
                            ComposableSingletonsReadHistoryScreen.loadingItem(this)
                        }
                    }

                    is LoadState.Error -> {
                        item {
                            ComposableSingletonsReadHistoryScreen.errorItem(this)
                        }
                    }

                    else -> {
                    }
                }

                // The toolbar is a single list item, so it scrolls away with the history entries.
                item {
                    // Holds the exported JSON between the view-model callback and the
                    // CreateDocument result, because that result lambda only receives the chosen
                    // Uri. It is saved with the screen, as the activity may be recreated while the
                    // picker is open.
                    var tempData by rememberSaveable { mutableStateOf("") }

                    // GetContent lets the user pick a file and returns its content Uri, or null if
                    // the picker was cancelled.
                    val importData = rememberLauncherForActivityResult(
                        contract = ActivityResultContracts.GetContent()
                    ) {
                        if (it != null) {
                            // If the stream cannot be opened, runCatching turns the exception into
                            // null and nothing happens, not even a toast. Otherwise the whole file
                            // is read as one UTF-8 string, and use closes both the reader and the
                            // stream.
                            runCatching { context.contentResolver.openInputStream(it) }.getOrNull()?.use { inputStream ->
                                val jsonContent =
                                    inputStream.bufferedReader(Charsets.UTF_8).use { reader -> reader.readText() }
                                // The view model reports the import result as a Boolean, shown as
                                // a success or a failure toast.
                                readHistoryViewModel.importData(jsonContent) {
                                    if (it) {
                                        Toast.makeText(context, "导入成功", Toast.LENGTH_SHORT).show()
                                    } else {
                                        Toast.makeText(context, "导入失败", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        }
                    }

                    val exportData =
                        rememberLauncherForActivityResult(
                            contract = ActivityResultContracts.CreateDocument(
                                "application/json"
                            )
                        ) {
                            if (it != null) {
                                // If openOutputStream returns null, the write and both toasts are
                                // skipped. A failed write is caught, its stack trace is printed,
                                // and the failure toast is shown.
                                context.contentResolver.openOutputStream(it)?.use { outputStream ->
                                    try {
                                        // Kotlin's toByteArray defaults to UTF-8, which matches
                                        // the charset used when importing.
                                        outputStream.write(tempData.toByteArray())
                                        Toast.makeText(context, "导出成功", Toast.LENGTH_SHORT).show()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        Toast.makeText(context, "导出失败", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        }


                    Row(
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                bottom = 3.dp
                            )
                    ) {
                        Button(
                            onClick = {
                                importData.launch("*/*")
                            },
                        ) {
                            ComposableSingletonsReadHistoryScreen.importLabel(this)
                        }

                        // Export and delete-all appear only while the loaded history has at least
                        // one entry. Import is always offered, so an empty history can still be
                        // filled from a file.
                        if (comicReadHistory.itemCount > 0) {
                            Spacer(
                                modifier = Modifier
                                    .width(5.dp)
                            )
                            Button(
                                onClick = {
                                    readHistoryViewModel.exportData {
                                        tempData = it
                                        exportData.launch("Manhuagui4a_db_backup.json")
                                    }
                                }
                            ) {
                                ComposableSingletonsReadHistoryScreen.exportLabel(this)
                            }
                            Spacer(
                                modifier = Modifier
                                    .width(5.dp)
                            )
                            Button(
                                onClick = {
                                    readHistoryViewModel.deleteAllComicReadHistory {
                                        // The Boolean from the view model selects the success or
                                        // the failure toast for clearing the whole history.
                                        if (it) {
                                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
                                                .show()
                                        } else {
                                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
                                                .show()
                                        }
                                    }
                                }
                            ) {
                                ComposableSingletonsReadHistoryScreen.deleteAllLabel(this)
                            }
                        }
                    }
                }

                // With zero items, the empty-state row is shown under the toolbar. During the
                // first load itemCount is also 0, so this row can appear together with the Loading
                // row.
                if (comicReadHistory.itemCount == 0) {
                    item {
                        ComposableSingletonsReadHistoryScreen.emptyItem(this)
                    }
                }

                // Each history entry becomes one 200 dp card followed by a 3 dp spacer, all inside
                // the same list item.
                items(
                    count = comicReadHistory.itemCount
                ) { index ->
                    val item = comicReadHistory[index]!!
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp)
                            .background(Color.White)
                            .clickable {
                                // Opens the detail route with the comic id appended. For example,
                                // id 123 gives comicDetail/123.
                                navController.navigate("comicDetail/${item.comicId}")
                            }
                    ) {
                        AsyncImage(
                            model = item.coverUrl,
                            contentDescription = null,
                            contentScale = ContentScale.Fit,
                            modifier = Modifier
                                .size(150.dp, 200.dp)
                        )
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 5.dp, vertical = 5.dp)
                        ) {
                            Text(
                                text = item.comicTitle,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 3
                            )

                            Text(
                                text = item.chapterTitle,
                                fontSize = 13.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )

                            // Shows the saved reading position. For example, page 3 of a 20-page
                            // chapter appears as (3/20).
                            Text(
                                text = "(${item.chapterPageNo}/${item.chapterPageCount})",
                                fontSize = 10.sp
                            )

                            // The weighted spacer takes all the height left in the 200 dp column,
                            // which pushes the delete button to the bottom of the card.
                            Spacer(
                                modifier = Modifier
                                    .width(2.dp)
                                    .weight(1f)
                            )

                            Row(
                                horizontalArrangement = Arrangement.End,
                                verticalAlignment = Alignment.Top,
                                modifier = Modifier
                                    .fillMaxWidth()
                            ) {
                                Button(
                                    onClick = {
                                        readHistoryViewModel.deleteComicReadHistory(item.comicId) {
                                            if (it) {
                                                Toast.makeText(
                                                    context,
                                                    "删除成功",
                                                    Toast.LENGTH_SHORT
                                                )
                                                    .show()
                                            } else {
                                                Toast.makeText(
                                                    context,
                                                    "删除失败",
                                                    Toast.LENGTH_SHORT
                                                )
                                                    .show()
                                            }
                                        }
                                    }
                                ) {
                                    ComposableSingletonsReadHistoryScreen.deleteLabel(this)
                                }
                            }
                        }
                    }
                    Spacer(
                        modifier = Modifier
                            .height(3.dp)
                            .fillMaxWidth()
                    )
                }
            }
        }
    }
}
