/*
 * Holds the welcome screen's two button labels and a preview as Compose lambdas stored in object
 * fields, so each is created once and shared. The button contents differ only in their string
 * resource; both render bold titleSmall text with RowScope as the receiver. The preview passes two
 * empty lambdas to WelcomeScreen, so clicking either button does nothing.
 */
package com.belvetec.ang.cloud.ui.welcome

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.belvetec.ang.R

internal object ComposableSingletonsWelcomeScreen {
    // Content of the "start free" button
    val startFreeButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.root_view_action_start_free),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall
        )
    }

    // Content of the "sign in" button
    val signInButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.root_view_action_sign_in),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall
        )
    }

    // Welcome screen with no-op click handlers
    val previewContent: @Composable () -> Unit = {
        WelcomeScreen(
            {},
            {}
        )
    }
}
