/*
 * Draws the sign-in form: email and password fields bound to LoginViewModel's state, an error
 * line, a sign-in button and a link to sign up. The fields write straight into the view model. The
 * button and the keyboard's Done action both call one lambda, which hands onSuccessfullyLogin to
 * LoginViewModel.login. The error text also comes from the view model, so the screen redraws
 * whenever a login sets or clears it. Navigation to sign-up is left entirely to the caller.
 */
package com.belvetec.ang.cloud.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belvetec.ang.R
import com.belvetec.ang.viewmodel.LoginViewModel

@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onSignUpButtonClick: () -> Unit,
    onSuccessfullyLogin: () -> Unit,
) {
    // Shared by the button and the Done key, so both paths run the same login with the same
    // success callback.
    val onSignIn = { viewModel.login(onSuccessfullyLogin) }
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .padding(32.dp),
    ) {
        Text(
            text = stringResource(R.string.sign_in_screen_title),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 32.dp),
        )

        // Each keystroke is written into the view model's Compose state, and that state then
        // recomposes the field with the new value.
        OutlinedTextField(
            value = viewModel.userEmail,
            onValueChange = { viewModel.userEmail = it },
            label = { Text(stringResource(R.string.sign_in_screen_email)) },
            placeholder = { Text(stringResource(R.string.sign_in_screen_email_hint)) },
            leadingIcon = { Icon(painterResource(R.drawable.ic_user_black_24dp), contentDescription = null) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
        )

        // The field is masked only on screen; the view model holds the password as plain text. The
        // Done action submits the form just as the button does.
        OutlinedTextField(
            value = viewModel.userPassword,
            onValueChange = { viewModel.userPassword = it },
            label = { Text(stringResource(R.string.sign_in_screen_password)) },
            placeholder = { Text(stringResource(R.string.sign_in_screen_password_hint)) },
            leadingIcon = { Icon(painterResource(R.drawable.baseline_lock_24), contentDescription = null) },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onSignIn() }),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
        )

        // The error row is left out while the message is blank, so a login that clears the error
        // removes the row.
        if (viewModel.error.isNotBlank()) {
            Text(
                text = viewModel.error,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 32.dp)
            )
        }

        // The button is always enabled, so a blank email or password still starts a login request.
        Button(
            onClick = onSignIn,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 32.dp),
        ) {
            Text(text = stringResource(R.string.sign_in_screen_sign_in))
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = stringResource(R.string.sign_in_screen_no_account), style = MaterialTheme.typography.labelSmall)
            // Only calls the caller's sign-up callback; nothing in the view model changes.
            TextButton(onClick = onSignUpButtonClick) {
                Text(text = stringResource(R.string.sign_in_screen_sign_up))
            }
        }
    }
}
