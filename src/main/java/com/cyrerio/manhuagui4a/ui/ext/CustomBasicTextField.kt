/*
 * Draws a single-line input bar: a light gray box filling the available space centers a white,
 * bordered, 35dp-high text field with a trailing icon button. The caller owns the text, passing it
 * in as value and receiving each edit through onValueChange. The keyboard's Done key and the
 * button both hide the soft keyboard and clear focus, but only the button then calls onClick.
 */
package com.cyrerio.manhuagui4a.ui.ext

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
fun CustomBasicTextField(
    value: String,
    onValueChange: (String) -> Unit,
    imageVector: ImageVector? = null,
    keyboardType: KeyboardType = KeyboardType.Unspecified,
    onClick: () -> Unit
) {
    // The focus manager and keyboard controller come from composition locals. The controller can
    // be null, so the safe calls below skip hiding the keyboard when there is none.
    val focusManager = LocalFocusManager.current
    val controller = LocalSoftwareKeyboardController.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFD3D3D3)),
        contentAlignment = Alignment.Center
    ) {
        // The field always shows value, so typed text appears only when the caller stores the new
        // string and recomposes with it. Otherwise the edit is dropped.
        BasicTextField(
            value = value,
            onValueChange = { onValueChange(it) },
            modifier = Modifier
                .background(Color.White, RectangleShape)
                .then(Modifier.border(BorderStroke(1.dp, Color.LightGray)))
                .height(35.dp)
                .fillMaxWidth(),
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    controller?.hide()
                    focusManager.clearFocus()
                },
            ),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier.padding(start = 10.dp, end = 0.dp, top = 0.dp, bottom = 0.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the text every bit of row width left after the icon button,
                    // so long input cannot push the button out of view.
                    Box(
                        modifier = Modifier.weight(1.0f),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        innerTextField()
                    }
                    // The keyboard is hidden and focus cleared before onClick runs, so the
                    // caller's handler sees an unfocused field with the keyboard already closed.
                    IconButton(
                        onClick = {
                            controller?.hide()
                            focusManager.clearFocus()
                            onClick()
                        },
                    ) {
                        // Falls back to the send icon when no icon is given
                        if (imageVector == null) {
                            Icon(imageVector = Icons.Default.Send, contentDescription = null)
                        } else {
                            Icon(imageVector = imageVector, contentDescription = null)
                        }
                    }
                }
            }
        )
    }
}
