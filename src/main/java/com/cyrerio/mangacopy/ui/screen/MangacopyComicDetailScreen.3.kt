package com.cyrerio.mangacopy.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.cyrerio.manhuagui4a.R
import com.cyrerio.mangacopy.entity.MangacopyComicComment
import dev.jeziellago.compose.markdowntext.MarkdownText

// Reply row: avatar, user name, date and the reply text.
@Composable
fun ReplyContent(comment: MangacopyComicComment) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 3.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // A missing or failed avatar falls back to the same default picture. The fixed 40dp
            // size keeps every reply's text column at one offset.
            AsyncImage(
                model = comment.avatar,
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape),
                placeholder = painterResource(R.drawable.user_pic),
                error = painterResource(R.drawable.user_pic),
            )

            Column(
                modifier = Modifier.padding(start = 5.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(20.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Capped at 130dp and one line so a long name cannot push the date out of this
                    // 20dp row. The name goes through Markdown, so markup in it is rendered.
                    MarkdownText(
                        markdown = comment.userName,
                        modifier = Modifier.widthIn(max = 130.dp),
                        maxLines = 1,
                        style = TextStyle(fontSize = 13.sp)
                    )
                    // The date that follows keeps only the text before the first space. split
                    // always returns at least one element, so [0] never throws, and a value with
                    // no space is shown whole.
                    Spacer(modifier = Modifier.width(8.dp))
                    // only the date part of the timestamp
                    Text(
                        modifier = Modifier.wrapContentSize(),
                        text = comment.addTime.split(" ")[0],
                        fontSize = 12.sp,
                        color = Color(0xFF6C6C6C)
                    )
                }
                // comment
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // An empty parentUserName shows the reply text alone. Otherwise the text gets
                    // a mention prefix, so parent "u1" with content "ok" renders "@u1: ok".
                    val content = comment.parentUserName.takeIf { it.isNotEmpty() }
                        ?.let { parentUser ->
                            "@$parentUser: ${comment.content}"
                        } ?: comment.content
                    MarkdownText(
                        markdown = content,
                        style = TextStyle(fontSize = 12.sp)
                    )
                }
            }
        }
    }
}
