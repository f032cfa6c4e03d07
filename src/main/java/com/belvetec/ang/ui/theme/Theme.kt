/*
 * Wraps content in a Material 3 light theme whose primary color roles come from the violet family.
 * Every other role keeps the lightColorScheme default.
 */
package com.belvetec.ang.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val violet = ColorFamily(Color(0xFF7C3AED), Color.White, Color(0xFFEDE9FE), Color(0xFF2E1065))

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = violet.color,
            onPrimary = violet.onColor,
            primaryContainer = violet.colorContainer,
            onPrimaryContainer = violet.onColorContainer,
        ),
        content = content
    )
}
