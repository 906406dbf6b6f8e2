/*
 * Renders the settings screen, where the user picks the comic source, that source's server
 * addresses and the reading direction, and can clear the image cache. Each setting is read from a
 * state flow on SettingViewModel or its comicSourceSiteManager, collected with lifecycle
 * awareness, and each control writes back through a matching save method. A radio row therefore
 * shows as selected only once the flow emits the saved value. The two text fields are the
 * exception: they hold local edits and persist only when their save icon is tapped.
 */
package com.cyrerio.manhuagui4a.ui.screen

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import coil3.SingletonImageLoader
import com.cyrerio.manhuagui4a.entity.ImageServer
import com.cyrerio.manhuagui4a.entity.ReadingDirection
import com.cyrerio.manhuagui4a.ui.ext.CustomBasicTextField
import com.cyrerio.manhuagui4a.viewmodel.SettingViewModel

@Composable
fun SettingScreen(navController: NavController, model: SettingViewModel = hiltViewModel<SettingViewModel>()) {
    val context = LocalContext.current

    // The current source name, compared by string equality with the entries in sources; a stored
    // value that matches neither entry leaves both radios unselected.
    val state by model.comicSourceSiteManager.comicSourceSite.collectAsStateWithLifecycle()
    // List order is the on-screen order, and each string is both the label and the value passed to
    // saveComicSourceSite.
    val sources = listOf("漫画柜", "拷贝漫画")

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp)) {
            Text(text = "漫画来源:", fontSize = 15.sp)
            sources.forEach { s ->
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .selectable(s == state, onClick = {
                        model.comicSourceSiteManager.saveComicSourceSite(s)
                        model.tagManager.loadTagData()
                    })
                    .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // onClick is null so the radio only shows state and the row's selectable
                    // handles the tap, avoiding two click handlers.
                    RadioButton(selected = (s == state), onClick = null)
                    Text(text = s, modifier = Modifier.padding(start = 8.dp), style = MaterialTheme.typography.bodyLarge)
                }
            }

            HorizontalDivider(Modifier.padding(vertical = 5.dp), 1.dp)

            // Any state other than 漫画柜, including an unmatched value, falls through to the else
            // branch with the API address field.
            if (state == "漫画柜") {
                val primary by model.imagePrimaryServerUrl.collectAsStateWithLifecycle()
                // remember has no key, so the field is seeded from the first collected value and
                // later emissions of imagePrimaryServerUrl do not overwrite it. Leaving this
                // branch by switching source drops the remembered text, so coming back reseeds it
                // from the flow.
                var primaryUrl by remember { mutableStateOf(primary) }

                val imageServer by model.imageServerUrl.collectAsStateWithLifecycle()
                // Options are the value strings of every ImageServer entry, and selection matches
                // imageServer against them by string equality.
                val imageServers = ImageServer.entries.map { it.value }

                val apiServer by model.apiServerUrl.collectAsStateWithLifecycle()
                // Fixed choices; a stored apiServer outside this list shows no radio as selected.
                val apiServers = listOf("https://tw.manhuagui.com", "https://www.manhuagui.com")

                Text(text = "网站地址:", fontSize = 15.sp)
                apiServers.forEach { s ->
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .selectable(s == apiServer, onClick = {
                            model.saveApiServerUrl(s)
                        })
                        .padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = (s == apiServer), onClick = null)
                        Text(text = s, modifier = Modifier.padding(start = 8.dp), style = MaterialTheme.typography.bodyLarge)
                    }
                }

                HorizontalDivider(Modifier.padding(vertical = 5.dp), 1.dp)

                Text(text = "线路地址:", fontSize = 15.sp)

                Text(text = "首选:", fontSize = 15.sp)
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .height(35.dp),
                    verticalAlignment = Alignment.Top) {
                    // Typing only updates local state; nothing is persisted until the save icon is
                    // tapped, and the toast appears after savePrimaryServerUrl is called without
                    // checking the outcome.
                    CustomBasicTextField(value = primaryUrl, onValueChange = { primaryUrl = it }, imageVector = Icons.Outlined.Save, onClick = {
                        model.savePrimaryServerUrl(primaryUrl)
                        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
                    })
                }

                Text(text = "其它:", fontSize = 15.sp)
                // Picking one of these rows calls saveServerUrl and does not change the primary
                // field above.
                imageServers.forEach { s ->
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .selectable(s == imageServer, onClick = {
                            model.saveServerUrl(s)
                        })
                        .padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = (s == imageServer), onClick = null)
                        Text(text = s, modifier = Modifier.padding(start = 8.dp), style = MaterialTheme.typography.bodyLarge)
                    }
                }
            } else {
                val mangacopy by model.mangacopyApiServerUrl.collectAsStateWithLifecycle()
                // Same one-time seeding as primaryUrl: the field starts from the first collected
                // mangacopyApiServerUrl and then keeps its own edits.
                var mangacopyUrl by remember { mutableStateOf(mangacopy) }

                Text(text = "接口服务地址:", fontSize = 15.sp)
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .height(35.dp),
                    verticalAlignment = Alignment.Top) {
                    // Saves the typed text as is through saveMangacopyApiServerUrl, then shows the
                    // same confirmation toast.
                    CustomBasicTextField(value = mangacopyUrl, onValueChange = { mangacopyUrl = it }, imageVector = Icons.Outlined.Save, onClick = {
                        model.saveMangacopyApiServerUrl(mangacopyUrl)
                        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
                    })
                }

            }

            // Collected outside the source branch, so the reading direction choice shows for both
            // sources.
            val readingDirection by model.readingDirection.collectAsStateWithLifecycle()
            val directions = ReadingDirection.entries.map { it.value }

            HorizontalDivider(Modifier.padding(vertical = 5.dp), 1.dp)
            Text(text = "阅读方向:")
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // FlowRow wraps the direction options onto further lines when they don't fit the
                // width.
                FlowRow {
                    directions.forEach { s ->
                        Column(modifier = Modifier
                            .selectable(s == readingDirection, onClick = {
                                model.saveReadingDirection(s)
                            })
                            .padding(horizontal = 8.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                RadioButton(selected = (s == readingDirection), onClick = null)
                                Text(text = s, modifier = Modifier.padding(start = 8.dp), style = MaterialTheme.typography.bodyLarge)
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Clears both Coil caches of the singleton loader; either cache can be null, and the
            // safe call then skips it while the toast still shows.
            Button(onClick = {
                SingletonImageLoader.get(context).memoryCache?.clear()
                SingletonImageLoader.get(context).diskCache?.clear()
                Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show()
            }) {
                ComposableSingletonsSettingScreen.clearCacheLabel(this)
            }
        }
    }
}
