/*
 * Backs the ranking screen with three StateFlows: the rank query parameters, the resulting comic
 * list with its loading state, and the filter tag types. Setters only change the parameters, so
 * getRankComicList must be called afterwards to fetch with them. Tag types are shared through
 * MemoryCacheManager under QUERY_TAG_DATA.
 */
package com.cyrerio.manhuagui4a.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrerio.manhuagui4a.entity.Comic
import com.cyrerio.manhuagui4a.entity.ComicUIState
import com.cyrerio.manhuagui4a.entity.RankQueryParam
import com.cyrerio.manhuagui4a.entity.RankSortType
import com.cyrerio.manhuagui4a.entity.TagType
import com.cyrerio.manhuagui4a.service.ComicService
import com.cyrerio.manhuagui4a.utils.Constants.QUERY_TAG_DATA
import com.cyrerio.manhuagui4a.utils.MemoryCacheManager
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class RankViewModel @Inject constructor(
    private val comicService: ComicService
): ViewModel() {
    private val _tagTypeList = MutableStateFlow<List<TagType>>(emptyList())
    val tagTypeList: StateFlow<List<TagType>> = _tagTypeList

    private val _rankUiState = MutableStateFlow(ComicUIState<List<Comic>>())
    val rankUiState: StateFlow<ComicUIState<List<Comic>>> = _rankUiState

    private val _rankQueryParam = MutableStateFlow(RankQueryParam.defaultQueryParam)
    val rankQueryParam: StateFlow<RankQueryParam> = _rankQueryParam

    /**
     * Marks loading first. The parameters are read when the coroutine runs. On return the state is
     * replaced, and an empty list gets a no-data message.
     */
    fun getRankComicList() {
        _rankUiState.value = _rankUiState.value.copy(isLoading = true)
        viewModelScope.launch {
            val rankComicList = comicService.getRankComicList(_rankQueryParam.value)

            if (rankComicList.isEmpty())
                _rankUiState.value = ComicUIState(rankComicList, false, "暂无数据......")
            else
                _rankUiState.value = ComicUIState(rankComicList, false)
        }
    }

    /**
     * A cached value is cast to List<TagType> without a check. On a miss, the fetched list is
     * published first and then stored for later calls.
     */
    fun getComicQueryTagList(){
        val cacheTagList = MemoryCacheManager.getData(QUERY_TAG_DATA)
        if (cacheTagList != null){
            _tagTypeList.value = cacheTagList as List<TagType>
        } else {
            viewModelScope.launch {
                val tagList = comicService.getComicQueryTagList()
                _tagTypeList.value = tagList
                MemoryCacheManager.saveData(QUERY_TAG_DATA, tagList)
            }
        }
    }

    fun setQueryType(queryType: String) {
        _rankQueryParam.value = _rankQueryParam.value.copy(queryType = queryType)
    }

    fun selectSortType(sortType: RankSortType) {
        _rankQueryParam.value = _rankQueryParam.value.copy(sortType = sortType)
    }

    /**
     * Unlike the other setters, this replaces every field with the constructor defaults, including
     * the query type and the sort type. Those defaults need not match defaultQueryParam.
     */
    fun resetTag() {
        _rankQueryParam.value = RankQueryParam()
    }
}
