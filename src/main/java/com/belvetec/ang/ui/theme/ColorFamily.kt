/*
 * Groups one color with its content color and its container color pair for theme use.
 */
package com.belvetec.ang.ui.theme

import androidx.compose.ui.graphics.Color

data class ColorFamily(
    val color: Color,
    val onColor: Color,
    val colorContainer: Color,
    val onColorContainer: Color
)
