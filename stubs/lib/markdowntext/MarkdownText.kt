// Stand-in for compose-markdown (no registry here serves it): the comment's markdown is parsed by
// commonmark and shown as its plain text.
package dev.jeziellago.compose.markdowntext

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import org.commonmark.parser.Parser
import org.commonmark.renderer.text.TextContentRenderer

@Composable
fun MarkdownText(
    markdown: String,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current,
) {
    val text = remember(markdown) {
        // Links are not clickable here, unlike in compose-markdown, which renders them through
        // Markwon.
        TextContentRenderer.builder().build().render(Parser.builder().build().parse(markdown)).trim()
    }
    Text(text, modifier, maxLines = maxLines, overflow = TextOverflow.Ellipsis, style = style)
}
