/*
 * Loads the home comic sections into a UI state flow, then swaps everything after the first
 * section for a page of recommended comics. getHomeComicList must fill the state first, because
 * getRecommendedComicList leaves the list unchanged when there is no first section. The
 * recommended page number sits in its own flow, starting at 2. Only setRecComicListPageNo changes
 * it, and getRecommendedComicList takes its page as an argument rather than reading it.
 */
package com.cyrerio.mangacopy.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrerio.mangacopy.entity.MangacopyHomeComic
import com.cyrerio.mangacopy.service.MangacopyComicService
import com.cyrerio.manhuagui4a.entity.ComicUIState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MangacopyHomeViewModel @Inject constructor(private val comicService: MangacopyComicService) :
    ViewModel() {
    private val _uiState = MutableStateFlow(ComicUIState<List<MangacopyHomeComic>>())

    val uiState: StateFlow<ComicUIState<List<MangacopyHomeComic>>> = _uiState

    /**
     * Starts at 2; nothing in this class increments it.
     */
    private val _recComicListPageNo = MutableStateFlow(2)


    val recComicListPageNo: StateFlow<Int> = _recComicListPageNo

    fun getHomeComicList() {
        // Loading is flagged before launching so the UI can show it at once; both outcomes below
        // build a new state instead of copying this one.
        _uiState.value = _uiState.value.copy(isLoading = true)
        viewModelScope.launch {
            val list = comicService.getHomeComicList()
            // An empty result counts as no data and puts a message in error.
            if (list.isEmpty()) {
                _uiState.value = ComicUIState(
                    data = list, isLoading = false, error = "暂无数据......"
                )
            } else {
                _uiState.value = ComicUIState(
                    data = list, isLoading = false
                )
            }
        }
    }

    fun getRecommendedComicList(pageNo: Int, callback: () -> Unit) {
        viewModelScope.launch {
            val list = comicService.getRecommendedComicList(pageNo)
            // With no home section yet (the home list failed or has not come), the list stays as
            // it is.
            val firstSection = _uiState.value.data?.firstOrNull()
            if (list.isNotEmpty() && firstSection != null) {
                // Keep the first home section and replace the rest with the recommended page
                val sections = ArrayList<MangacopyHomeComic>()
                sections.add(firstSection)
                sections.add(MangacopyHomeComic(title = "漫画推荐", comicList = list))
                _uiState.value = _uiState.value.copy(data = sections)
            }
            // Runs whether or not the sections were replaced, including when the page came back
            // empty.
            callback()
        }
    }

    fun setRecComicListPageNo(pageNo: Int) {
        _recComicListPageNo.value = pageNo
    }
}
