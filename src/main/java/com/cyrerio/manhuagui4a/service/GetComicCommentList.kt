/*
 * Fetches one page of a comic's comments as JSON on the IO dispatcher and builds ComicCommentData
 * from it. The commentIds array sets the order, and each entry is looked up in the comments
 * object, which also supplies the text of any quoted comment. totalPage also reports status: 0 for
 * an empty comicId, -1 for a failed request or an unreadable response, and otherwise the page
 * count derived from total.
 */
package com.cyrerio.manhuagui4a.service

import com.cyrerio.manhuagui4a.entity.ComicComment
import com.cyrerio.manhuagui4a.entity.ComicCommentData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp

/**
 * 获取漫画[comicId]的第[pageNo]页的评论列表
 *
 * @param pageNo 页码
 * @param comicId 漫画id
 *
 * @return 评论列表，请求过程中出现异常时返回totalPage=-1的对象
 */
suspend fun ComicService.comicCommentList(pageNo: Int, comicId: String): ComicCommentData =
    withContext(Dispatchers.IO) {
        println("getComicCommentList: pageNo:$pageNo, comicId:$comicId")
        // An empty comicId returns at once without a request, with totalPage 0 rather than the -1
        // error value.
        if (comicId.isEmpty()) {
            return@withContext ComicCommentData(totalPage = 0, comicCommentList = emptyList())
        }
        val jsonText = try {
            RxHttp.get("${getApiServerUrl()}/tools/submit_ajax.ashx?action=comment_list&book_id=$comicId&page_index=$pageNo")
                .toAwaitString()
                .await()
        } catch (e: Throwable) {
            e.printStackTrace()
            return@withContext ComicCommentData(totalPage = -1, comicCommentList = emptyList())
        }
        try {
            val root = JSONObject(jsonText)
            val total = root.getInt("total")
            val commentIds = root.getJSONArray("commentIds")
            val comments = root.getJSONObject("comments")
            val commentList = mutableListOf<ComicComment>()
            val idCount = commentIds.length()
            for (i in 0 until idCount) {
                // 形如"评论id,引用的评论id"
                var commentId = commentIds.getString(i)
                var quoteCommentId = "" // 引用的评论
                // For "123,45", commentId becomes "123" and quoteCommentId "45"; any parts after
                // the second are ignored.
                if (commentId.contains(",")) {
                    val parts = commentId.split(",")
                    commentId = parts[0]
                    quoteCommentId = parts[1] // 引用的评论
                }
                // An id missing from comments throws, which aborts the whole page with the -1
                // result instead of skipping this entry.
                val comment = comments.getJSONObject(commentId)
                // 评论者名字 user_name
                var userName = comment.getString("user_name")
                if (userName.isEmpty()) {
                    userName = "佚名"
                }
                // 头像 avatar
                var avatarUrl = comment.getString("avatar")
                if (avatarUrl.isNotEmpty()) {
                    if (avatarUrl.contains(Regex("http[s]*:"))) {
                        // 已带协议的完整地址
                    } else {
                        // 省略协议的地址，补上https
                        avatarUrl = "https:$avatarUrl"
                    }
                }
                // 评论文本 content
                val commentText = comment.getString("content")
                // 评论发表时间 add_time
                val commentTime = comment.getString("add_time")
                var quoteCommentText = ""
                // The quoted comment must be in this same page's comments object, or the lookup
                // throws and the whole page fails.
                if (quoteCommentId.isNotEmpty()) {
                    // 该评论引用了某个已存在的评论
                    quoteCommentText = comments.getJSONObject(quoteCommentId).getString("content")
                }
                commentList.add(
                    ComicComment(
                        userName = userName,
                        avatar = avatarUrl,
                        addTime = commentTime,
                        content = commentText,
                        parentContent = quoteCommentText
                    )
                )
            }
            // 一页的评论数量为30，计算页数
            var totalPage = total / 30
            // Rounds up: total 61 gives 61/30 = 2 plus 1 for the remainder, so 3 pages; total 0
            // gives 0 pages.
            if (total % 30 > 0) {
                totalPage++
            }
            println("totalPage = $totalPage")
            return@withContext ComicCommentData(
                totalPage = totalPage,
                comicCommentList = commentList
            )
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        ComicCommentData(totalPage = -1, comicCommentList = emptyList())
    }
