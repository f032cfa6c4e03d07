/*
 * Draws a Material 3 top bar with a title from the caller and a back-arrow button. A click on the
 * button goes straight to the caller's onNavUp callback, and the composable keeps no state of its
 * own.
 */
package com.belvetec.ang.cloud.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

/**
 * Putting this opt-in marker on the function passes the experimental-API requirement on to every
 * caller.
 */
@ExperimentalMaterial3Api
@Composable
fun SignInSignUpTopAppBar(
    topAppBarText: String,
    onNavUp: () -> Unit,
) {
    TopAppBar(
        title = { Text(topAppBarText) },
        navigationIcon = {
            IconButton(onClick = onNavUp) {
                Icon(
                    imageVector = Icons.Outlined.ArrowBack,
                    contentDescription = stringResource(R.string.navigate_up_from_onboarding_button_description)
                )
            }
        }
    )
}
