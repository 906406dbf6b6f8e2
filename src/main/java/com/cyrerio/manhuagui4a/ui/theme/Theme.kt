/*
 * Gives its content MaterialTheme's default light color scheme, whatever the system's dark mode
 * setting.
 */
package com.cyrerio.manhuagui4a.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

@Composable
fun Manhuagui4aTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = lightColorScheme(), content = content)
}
