/*
 * Loads one page of comments for a comic, or the replies to one comment, from the API server and
 * maps each JSON entry into a MangacopyComicComment. Results come back as
 * MangacopyComicCommentData holding a page count and the list. The count is 0 with no items when
 * the UUID is empty or the reply code is not 200, and -1 when the request or parsing throws, so
 * callers can tell these cases apart by the page count alone.
 */
package com.cyrerio.mangacopy.service

import com.cyrerio.mangacopy.entity.MangacopyComicComment
import com.cyrerio.mangacopy.entity.MangacopyComicCommentData
import org.json.JSONObject
import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp

/********************
 * 获取评论列表 *
 ********************/
suspend fun fetchComicCommentList(
    pageNo: Int,
    comicUUID: String,
    commentId: String,
    service: MangacopyComicService
): MangacopyComicCommentData {
    println("getComicCommentList: pageNo:$pageNo, comicUUID:$comicUUID, commentId:$commentId")
    if (comicUUID.isEmpty()) {
        return MangacopyComicCommentData(0, emptyList())
    }
    try {
        val pageSize = 20
        val offset = (pageNo - 1) * pageSize
        // With a commentId, the request fetches up to 100 replies from offset 0 and ignores
        // pageNo. Only an empty commentId uses the paged form, where page 3 gives an offset of (3
        // - 1) * 20 = 40.
        var url = "${service.getApiServerUrl()}/api/v3/comments?comic_id=$comicUUID&limit=100&offset=0&reply_id=$commentId"
        if (commentId.isEmpty()) {
            url = "${service.getApiServerUrl()}/api/v3/comments?comic_id=$comicUUID&limit=$pageSize&offset=$offset"
        }
        println("url = $url")
        val responseText = RxHttp.get(url)
            .toAwaitString()
            .await()
        try {
            val jsonObject = JSONObject(responseText)
            val code = jsonObject.getInt("code")
            if (code == 200) {
                val results = jsonObject.getJSONObject("results")
                val itemArray = results.getJSONArray("list")
                val commentItemList = mutableListOf<MangacopyComicComment>()
                for (i in 0 until itemArray.length()) {
                    val itemObject = itemArray.getJSONObject(i)
                    val id = itemObject.getString("id")
                    var userName = itemObject.getString("user_name")
                    if (userName.isEmpty()) {
                        userName = "佚名"
                    }
                    // A null parent name becomes empty text.
                    val parentUserName = if (itemObject.isNull("parent_user_name")) "" else itemObject.getString("parent_user_name")
                    val userAvatar = itemObject.getString("user_avatar")
                    val comment = itemObject.getString("comment")
                    val createAt = itemObject.getString("create_at")
                    val count = itemObject.getInt("count")
                    val commentItem = MangacopyComicComment(id, userName, userAvatar, comment, createAt, count, parentUserName)
                    commentItemList.add(commentItem)
                }
                val total = jsonObject.getJSONObject("results").getInt("total")
                // Pages are rounded up: a total of 45 gives 45 / 20 = 2 with remainder 5, so
                // totalPage becomes 3, while a total of 0 gives 0 pages. The same 20-item page
                // size is used even for the reply listing.
                var totalPage = total / pageSize
                if (total % pageSize > 0) {
                    totalPage ++
                }
                println("totalPage = $totalPage")
                return MangacopyComicCommentData(totalPage, commentItemList)
            }
            return MangacopyComicCommentData(0, emptyList())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return MangacopyComicCommentData(-1, emptyList())
}
