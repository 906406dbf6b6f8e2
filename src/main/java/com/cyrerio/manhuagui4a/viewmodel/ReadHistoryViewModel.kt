/*
 * Serves the comic read-history list to the UI as a paged flow and runs the delete, export and
 * import actions on it in viewModelScope. Each action reports its outcome through the caller's
 * callback, which runs inside the launched coroutine after the repository call returns. Export
 * turns every stored record into a JSON string. Import parses such a string back into a list and
 * passes it to the repository to save.
 */
package com.cyrerio.manhuagui4a.viewmodel

import androidx.compose.foundation.lazy.LazyListState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.cyrerio.manhuagui4a.entity.ComicReadHistory
import com.cyrerio.manhuagui4a.repository.ComicRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@HiltViewModel
class ReadHistoryViewModel @Inject constructor(
    private val comicRepository: ComicRepository
) : ViewModel() {

    // 临时在内存中保护状态，退出应用后不保存
    val comicReadHistoryListState = LazyListState()

    /**
     * cachedIn keeps loaded pages in viewModelScope, so collecting again after recomposition or a
     * configuration change reuses them instead of paging the repository again.
     */
    val comicReadHistoryPagerData: Flow<PagingData<ComicReadHistory>> = comicRepository
        .getComicReadHistoryFlow()
        .cachedIn(viewModelScope)

    fun deleteComicReadHistory(comicId: String, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            // Only comicId is set on a copy of the empty object, so the repository receives an
            // entity built from the id alone.
            val comicReadHistory = ComicReadHistory.emptyObj.copy(comicId = comicId)
            val deleteCount =
                comicRepository.deleteComicReadHistory(comicReadHistory)
            // A count of 0, such as an id with no stored history, is reported as false.
            callback(deleteCount > 0)
        }
    }

    fun deleteAllComicReadHistory(callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            val successful = comicRepository.deleteAllComicReadHistory()
            callback(successful)
        }
    }

    fun exportData(callback: (String) -> Unit) {
        viewModelScope.launch {
            val data = comicRepository.getAllComicReadHistory()
            // encodeDefaults = true also writes fields that still hold their default values, so
            // every property appears in the exported JSON.
            val dataJsonString = Json { encodeDefaults = true }.encodeToString(data)
            callback(dataJsonString)
        }
    }

    fun importData(dataJsonString: String, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            // The default Json instance throws on keys that ComicReadHistory does not declare; such a
            // file, or one that is not a history list at all, reports failure.
            val data = try {
                Json.decodeFromString<List<ComicReadHistory>>(dataJsonString)
            } catch (e: Exception) {
                e.printStackTrace()
                callback(false)
                return@launch
            }
            // Parsing succeeded at this point; the repository's save result alone decides the
            // reported outcome.
            val successful = comicRepository.saveAllComicReadHistory(data)
            callback(successful)
        }
    }
}
