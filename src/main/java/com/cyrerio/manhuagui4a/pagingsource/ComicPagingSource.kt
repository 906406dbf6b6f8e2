/*
 * Loads comic rows matching a ComicQueryParam for Android Paging, one numbered page at a time
 * after a 500 ms pause; only forward keys are produced, and a null refresh key means a refresh
 * always begins at page 1.
 */
package com.cyrerio.manhuagui4a.pagingsource

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.cyrerio.manhuagui4a.entity.ComicQueryParam
import com.cyrerio.manhuagui4a.entity.ComicRow
import com.cyrerio.manhuagui4a.service.ComicService

import kotlinx.coroutines.delay

class ComicPagingSource(
    val comicService: ComicService,
    val queryParam: ComicQueryParam
) : PagingSource<Int, ComicRow>() {
    override fun getRefreshKey(state: PagingState<Int, ComicRow>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ComicRow> {
        delay(500)
        val page = params.key ?: 1
        val data = comicService.getComicsList(page, queryParam)
        // Example: page 3 with totalPage 3 gives nextKey null and ends paging, as does totalPage
        // 0, while totalPage -1 becomes LoadResult.Error.
        return if (data.totalPage != -1) {
            LoadResult.Page(
                data = data.comicRowList,
                prevKey = null,
                nextKey = if (data.totalPage > 0 && page < data.totalPage) {
                    page + 1
                } else {
                    null
                }
            )
        } else {
            LoadResult.Error(Exception("加载失败~~"))
        }
    }
}
