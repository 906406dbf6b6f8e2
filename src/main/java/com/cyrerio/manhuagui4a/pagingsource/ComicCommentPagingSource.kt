/*
 * Loads the comments of one comic page by page for Android Paging: load asks ComicService for a
 * page number, starting at 1 when no key is given, returns an error when totalPage comes back as
 * -1, and otherwise offers page + 1 as the next key until totalPage is reached.
 */
package com.cyrerio.manhuagui4a.pagingsource

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.cyrerio.manhuagui4a.entity.ComicComment
import com.cyrerio.manhuagui4a.service.ComicService

import kotlinx.coroutines.delay

class ComicCommentPagingSource(
    val comicService: ComicService,
    val comicId: String
) : PagingSource<Int, ComicComment>() {
    /**
     * Returning null makes every refresh start again from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, ComicComment>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ComicComment> {
        delay(500)
        val page = params.key ?: 1
        val data = comicService.getComicCommentList(page, comicId)
        return if (data.totalPage != -1) {
            LoadResult.Page(
                data = data.comicCommentList,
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
