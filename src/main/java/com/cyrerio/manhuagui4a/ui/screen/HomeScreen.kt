/*
 * Shows a feed of recently updated comics, grouped by date, that comes from HomeViewModel's UI
 * state. The screen collects that state with lifecycle awareness and reads its list of date
 * groups. Each group is drawn as a bold heading followed by rows of two cover cards, and tapping a
 * card navigates to "comicDetail/{comicId}". A local refresh flag drives the pull-to-refresh
 * indicator: a pull sets it, and an effect clears it once the view model reports that loading has
 * ended. The first fetch happens on entry only when no data is held yet.
 */
package com.cyrerio.manhuagui4a.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import coil3.compose.AsyncImage
import com.cyrerio.manhuagui4a.viewmodel.HomeViewModel

/**
 * Takes the list state from the caller, so the scroll position is held outside this composable and
 * can outlive it. The view model comes from Hilt unless a caller passes one in.
 */
@Composable
fun HomeScreen(
    listState: LazyListState,
    navController: NavHostController,
    homeViewModel: HomeViewModel = hiltViewModel()
){

    // Collection pauses while the lifecycle is below STARTED, and the last value is kept during
    // the pause, so the screen does not react to emissions while it is in the background.
    val homePageState by homeViewModel.uiState.collectAsStateWithLifecycle()
    // May be null as well as empty, which is why every use below goes through isNullOrEmpty.
    val updateComicList = homePageState.data
    // The refresh indicator is driven by this local flag, which a pull sets and the end of the
    // view model's loading clears. It is remembered across recompositions but not saved across
    // configuration changes.
    val isRefreshing = remember{ mutableStateOf(false) }
    // The effect restarts whenever the flag or the loading state changes, and it clears the flag
    // whenever it sees loading as false at that moment. For example, a pull sets the flag and
    // loading turns true, so the flag stays set; when loading turns false, the effect runs again
    // and hides the indicator.
    LaunchedEffect(isRefreshing.value, homePageState.isLoading) { if (!homePageState.isLoading) isRefreshing.value = false }

    // The Unit key runs this once for each entry into composition. Because the fetch is skipped
    // when the view model already holds data, coming back to this screen with a retained list does
    // not reload it.
    LaunchedEffect(key1 = Unit , block = {
        if(updateComicList.isNullOrEmpty()){
            homeViewModel.getUpdateComicList()
        }
    })

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp)
    ) {
        // Shows its indicator while the flag is true. The flag is set before the request so the
        // indicator appears at once, without waiting for the view model to report loading.
        PullToRefreshBox(
            isRefreshing = isRefreshing.value,
            onRefresh = {
                isRefreshing.value = true
                homeViewModel.getUpdateComicList()
            }
        ) {
            // Uses the caller's state so the list keeps its offset across recompositions and
            // navigation.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth(),
                state = listState
            ){
                // Loading is checked first, so during any fetch, refreshes included, the existing
                // list is replaced by a single spinner item rather than shown beneath it.
                if (homePageState.isLoading){
                    item {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(100.dp)
                                .padding(top = 20.dp)
                                .wrapContentSize(Alignment.Center)
                        )
                    }
                }else if(!updateComicList.isNullOrEmpty()){
                    // Creates one lazy item per date group, so a date's heading and all of its
                    // card rows are composed together as one unit, not one item per card.
                    items(updateComicList.size) { dateIndex ->
                        val updateComicEntity = updateComicList[dateIndex]
                        // Heading for the group, taken from the group's own updateDate field.
                        Text(
                            text = updateComicEntity.updateDate,
                            modifier = Modifier.fillMaxWidth(),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                        )

                        val comicList = updateComicEntity.comicList
                        // Splits the group into rows of two; for example, five comics give rows of
                        // sizes 2, 2 and 1.
                        comicList.chunked(2).forEach { rowComics ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Each card gets weight 1, so the two cards in a full row split
                                // the width equally.
                                rowComics.forEachIndexed{index, comicInfoEntity ->
                                    Card(
                                        modifier = Modifier
                                            .weight(1f)
                                            .padding(
                                                horizontal = 8.dp,
                                                vertical = 8.dp
                                            )
                                            .clickable {
                                                // Builds the route by interpolating comicId, so the
                                                // id must be valid inside a route path and the
                                                // pattern must match a destination registered in the
                                                // nav graph.
                                                navController.navigate("comicDetail/${comicInfoEntity.comicId}")
                                            },
                                    ){
                                        Column {
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                            ){
                                                // The cover is a fixed 200dp square, and Crop fills
                                                // that square by trimming overflow, so covers of any
                                                // aspect ratio give cards of equal height.
                                                AsyncImage(
                                                    model = comicInfoEntity.coverUrl,
                                                    contentDescription = null,
                                                    modifier = Modifier
                                                        .size(200.dp),
                                                    contentScale = ContentScale.Crop
                                                )
                                                // Badge pinned to the cover's top-right corner. Its
                                                // colour and label both switch on isFinish: green
                                                // for finished, red otherwise, each at 80% opacity
                                                // on a circular background.
                                                Row(
                                                    modifier = Modifier
                                                        .wrapContentSize()
                                                        .align(
                                                            alignment = Alignment.TopEnd
                                                        )
                                                        .padding(
                                                            top = 3.dp,
                                                            end = 3.dp
                                                        )
                                                        .background(
                                                            if (comicInfoEntity.isFinish) Color(
                                                                0xFF1FF810
                                                            ).copy(alpha = 0.8f)
                                                            else Color(0xFFFA1111).copy(alpha = 0.8f),
                                                            shape = CircleShape
                                                        ),
                                                    horizontalArrangement = Arrangement.Start,
                                                    verticalAlignment = Alignment.Top
                                                ){
                                                    Text(
                                                        text = if (comicInfoEntity.isFinish)"完结" else "连载",
                                                        modifier = Modifier.padding(horizontal = 2.dp),
                                                        color = Color.White,
                                                        fontSize = 10.sp,
                                                        fontWeight = FontWeight.Bold,
                                                    )
                                                }
                                                // Only show a chapter label when it carries an actual chapter name
                                                if (comicInfoEntity.latestChapter != "更新至" && comicInfoEntity.latestChapter != "更新至[完]" && comicInfoEntity.latestChapter.isNotBlank()){
                                                    // Overlays the chapter name along the bottom edge of
                                                    // the cover on a 30% black strip, limited to one
                                                    // line.
                                                    Row(
                                                        modifier = Modifier
                                                            .fillMaxWidth()
                                                            .align(Alignment.BottomCenter)
                                                            .background(Color.Black.copy(alpha = 0.3f), shape = RoundedCornerShape(2.dp)),
                                                        horizontalArrangement = Arrangement.Center,
                                                        verticalAlignment = Alignment.Top
                                                    ){
                                                        Text(
                                                            text =  comicInfoEntity.latestChapter,
                                                            modifier = Modifier.padding(horizontal = 2.dp),
                                                            color = Color.White,
                                                            fontSize = 10.sp,
                                                            fontWeight = FontWeight.Bold,
                                                            maxLines = 1
                                                        )
                                                    }
                                                }
                                            }
                                            // Small gap that separates the cover from the text
                                            // below it.
                                            Spacer(modifier = Modifier.size(5.dp))
                                            // The title is held to one line and ends with an
                                            // ellipsis, so long titles do not push cards in the
                                            // same row to different heights.
                                            Text(
                                                text = comicInfoEntity.title,
                                                modifier = Modifier
                                                    .padding(
                                                        horizontal = 2.dp,
                                                        vertical = 0.dp
                                                    ),
                                                fontSize = 12.sp,
                                                textAlign = TextAlign.Left,
                                                overflow = TextOverflow.Ellipsis,
                                                maxLines = 1,
                                            )
                                            // This date has no maxLines, so a long value can wrap
                                            // and make this card taller than its neighbour.
                                            Text(
                                                text = comicInfoEntity.updateDate,
                                                modifier = Modifier
                                                    .padding(
                                                        horizontal = 2.dp,
                                                        vertical = 0.dp
                                                    ),
                                                fontSize = 12.sp,
                                                textAlign = TextAlign.Left,
                                                overflow = TextOverflow.Ellipsis,
                                            )
                                            Spacer(modifier = Modifier.size(3.dp))
                                        }
                                    }
                                    // A row with a single card gets a weighted spacer after it, so
                                    // the lone card keeps half the width instead of stretching
                                    // across the whole row, as with the fifth comic of five.
                                    if(rowComics.size == 1 && index == 0)
                                    {
                                        Spacer(modifier = Modifier.weight(1f))
                                    }
                                }
                            }
                        }
                        // Thin gap that separates one date group from the next.
                        Spacer(
                            Modifier
                                .height(3.dp)
                                .fillMaxWidth()
                        )
                    }
                }else{
                    // Reached whenever loading is false and the list is null or empty, including
                    // after a fetch that returned nothing. The message asks the user to set a node
                    // in the settings menu or check the connection.
                    item {
                        Text(
                            text = "官网挂了吧……\n先去Ｓet菜单配置配置节点吧……\n要不就是没网了",
                            modifier = Modifier
                                .wrapContentWidth(Alignment.CenterHorizontally)
                                .padding(top = 20.dp),
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}
