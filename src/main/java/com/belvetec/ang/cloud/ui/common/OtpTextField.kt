/*
 * Draws a one-time-code entry as a row of digit boxes over a single BasicTextField. The caller
 * owns the text: changes go out through onOtpTextChange and come back as otpText, so rejected
 * input is never shown. The box at the next empty position is outlined in the primary color to
 * mark where the next digit goes.
 */
package com.belvetec.ang.cloud.ui.common

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * One box a digit. Input other than digits, or past otpCount, is ignored; the Boolean tells
 * whether every box is filled.
 */
@Composable
fun OtpTextField(
    otpText: String,
    otpCount: Int = 6,
    onOtpTextChange: (String, Boolean) -> Unit
) {
    BasicTextField(
        value = otpText,
        onValueChange = {
            if (it.length <= otpCount && it.all(Char::isDigit)) {
                // With otpCount 6, "12345" reports false and "123456" reports true. "1234567" and
                // "12a" never reach the callback.
                onOtpTextChange(it, it.length == otpCount)
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        decorationBox = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Draws otpCount boxes whatever the text length, and boxes past the text show an
                // empty string. Once every box is filled, no index equals the length, so no box is
                // highlighted.
                repeat(otpCount) { index ->
                    val color = if (index == otpText.length) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.outline
                    Text(
                        text = otpText.getOrNull(index)?.toString() ?: "",
                        modifier = Modifier
                            .width(48.dp)
                            .border(1.dp, color, RoundedCornerShape(8.dp))
                            .padding(vertical = 8.dp),
                        style = MaterialTheme.typography.headlineSmall,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    )
}
