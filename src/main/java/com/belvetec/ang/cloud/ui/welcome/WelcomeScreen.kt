/*
 * Draws the first screen: the app name above a filled button that starts sign-up and an outlined
 * button that starts sign-in. The caller passes in both navigation actions. The buttons' content
 * lambdas and the preview body come from ComposableSingletonsWelcomeScreen.
 */
package com.belvetec.ang.cloud.ui.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.belvetec.ang.R

@Composable
fun WelcomeScreen(
    navigateToSignin: () -> Unit,
    navigateToSignup: () -> Unit,
) {
    // Arrangement.Bottom pushes the title and both buttons to the bottom of the full-height
    // column.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .padding(32.dp),
        verticalArrangement = Arrangement.Bottom,
    ) {
        Text(
            text = stringResource(R.string.app_name),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 32.dp),
        )
        // The filled, more prominent button leads to sign-up, not sign-in.
        Button(
            onClick = navigateToSignup,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsWelcomeScreen.startFreeButtonContent
        )
        OutlinedButton(
            onClick = navigateToSignin,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            content = ComposableSingletonsWelcomeScreen.signInButtonContent
        )
    }
}

@Preview
@Composable
fun WelcomeScreenPreview() {
    // Delegates to ComposableSingletonsWelcomeScreen.previewContent, so no navigation callbacks
    // are passed here.
    ComposableSingletonsWelcomeScreen.previewContent()
}
