/*
 * Loads the list of recently updated comics into a single UI state flow for the home screen.
 */
package com.cyrerio.manhuagui4a.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrerio.manhuagui4a.entity.ComicUIState
import com.cyrerio.manhuagui4a.entity.UpdateComic
import com.cyrerio.manhuagui4a.service.ComicService
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val comicService: ComicService
): ViewModel() {
    private val _uiState = MutableStateFlow(ComicUIState<List<UpdateComic>>())
    val uiState: StateFlow<ComicUIState<List<UpdateComic>>> = _uiState

    /**
     * Sets the loading flag at once and keeps the old list visible. When the service returns, the
     * whole state is replaced. An empty result gets the no-data message as its third argument.
     */
    fun getUpdateComicList() {
        _uiState.value = _uiState.value.copy(isLoading = true)
        viewModelScope.launch {
            val updateComicList = comicService.getUpdateComicList()
            if (updateComicList.isEmpty())
                _uiState.value = ComicUIState(updateComicList, false, "暂无数据......")
            else
                _uiState.value = ComicUIState(updateComicList, false)
        }
    }
}
