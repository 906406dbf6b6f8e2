/*
 * Loads a comic's comments page by page for Android Paging, fetching one numbered page per load
 * from the service and turning its totalPage into the next key or an error; paging runs forward
 * only.
 */
package com.cyrerio.mangacopy.pagingsource

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.cyrerio.mangacopy.entity.MangacopyComicComment
import com.cyrerio.mangacopy.service.MangacopyComicService

import kotlinx.coroutines.delay

class MangacopyComicCommentPagingSource(
    val comicService: MangacopyComicService,
    val comicUUID: String,
) : PagingSource<Int, MangacopyComicComment>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MangacopyComicComment> {
        delay(500)
        val pageNumber = params.key ?: 1
        val pageContent = comicService.getComicCommentList(pageNumber, comicUUID)
        // A totalPage of -1 marks a failed fetch; otherwise page 2 of 3 gives nextKey 3, while
        // page 3 of 3 or a totalPage of 0 ends paging.
        return if (pageContent.totalPage != -1) {
            LoadResult.Page(
                pageContent.comicCommentList,
                prevKey = null,
                nextKey = if (pageContent.totalPage > 0 && pageNumber < pageContent.totalPage) pageNumber + 1 else null,
            )
        } else {
            LoadResult.Error(Exception("加载失败~~"))
        }
    }

    override fun getRefreshKey(state: PagingState<Int, MangacopyComicComment>): Int? {
        return null
    }
}
