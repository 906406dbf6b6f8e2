/*
 * Hosts the Compose UI and chooses between two app shells from the comic source site that the
 * injected ComicSourceSiteManager exposes as a flow. Each new value is saved to preferences, and
 * the content switches to match.
 */
package com.cyrerio.manhuagui4a

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrerio.manhuagui4a.ui.theme.Manhuagui4aTheme
import com.cyrerio.manhuagui4a.utils.ComicSourceSiteManager
import com.cyrerio.manhuagui4a.utils.Constants.COMIC_SOURCE_SITE_MANHUAGUI
import com.cyrerio.manhuagui4a.utils.Constants.SETTING_COMIC_SOURCE_SITE
import com.cyrerio.manhuagui4a.utils.SharedPreferencesUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Hilt fills this during super.onCreate, so it cannot be read before that call.
     */
    @Inject
    lateinit var comicSourceSiteManager: ComicSourceSiteManager
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            Manhuagui4aTheme {
                val state = comicSourceSiteManager.comicSourceSite.collectAsStateWithLifecycle()
                // This runs on every recomposition of the block, not only when the site changes,
                // so the current value is written again each time.
                SharedPreferencesUtils.edit(SETTING_COMIC_SOURCE_SITE,state.value)
                // Any other value, including an unknown one, falls through to MangacopyMain.
                if(state.value == COMIC_SOURCE_SITE_MANHUAGUI){
                    ManhuaguiMain()
                }else{
                    MangacopyMain()
                }
            }
        }
    }
}
