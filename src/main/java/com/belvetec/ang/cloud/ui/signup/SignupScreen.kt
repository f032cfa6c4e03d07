/*
 * Shows the sign-up flow. The first SignupScreen reads its state from SignupViewModel and chooses
 * between the email verification step and the form. The second SignupScreen is stateless: it takes
 * every value and callback as a parameter, so each keystroke goes up through a lambda into a view
 * model property, and the new value comes back down on recomposition. A non-blank error appears
 * twice, in a snackbar and as red text under the fields. The preview draws the form with empty
 * values and no-op callbacks.
 */
package com.belvetec.ang.cloud.ui.signup

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belvetec.ang.R
import com.belvetec.ang.cloud.dto.UserDto
import com.belvetec.ang.cloud.ui.common.SignInSignUpTopAppBar
import com.belvetec.ang.ui.theme.AppTheme

@Composable
fun SignupScreen(
    viewModel: SignupViewModel,
    onSignUpVerified: (UserDto) -> Unit,
    onNavUp: () -> Unit,
) {
    // remember keeps the same host across recompositions, so a snackbar that is already showing
    // survives a redraw.
    val snackbarHostState = remember { SnackbarHostState() }

    if (viewModel.error.isNotBlank()) {
        // The key is the host, which never changes, so the effect starts only when this block
        // enters composition. A second, different error that arrives while error is still
        // non-blank shows no new snackbar. Error must turn blank and then non-blank again to show
        // another one.
        LaunchedEffect(snackbarHostState) {
            snackbarHostState.showSnackbar(
                message = viewModel.error,
                duration = SnackbarDuration.Short
            )
        }
    }

    Scaffold(
        topBar = {
            SignInSignUpTopAppBar(
                topAppBarText = stringResource(R.string.signup_screen_title_sign_up),
                onNavUp = onNavUp
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) {
        // While verifying, the form is replaced by the verification screen, which gets the email
        // entered here.
        if (viewModel.isVerifying) {
            // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so every
            // recomposition gets the same VerificationViewModel instead of a fresh one.
            val verificationModel = viewModel<VerificationViewModel>(factory = VerificationViewModelFactory())
            // Both assignments run again on each recomposition of this branch, so the verification
            // model always holds the current email and callback.
            verificationModel.email = viewModel.userEmail
            verificationModel.onSignUpVerified = onSignUpVerified

            VerificationScreen(
                viewModel = verificationModel,
            )
        }
        else {
            // Each change lambda writes straight into the view model, which is where the fields
            // read their values on the next pass.
            SignupScreen(
                userEmail = viewModel.userEmail,
                onUserEmailChange = { s -> viewModel.userEmail = s },
                userPassword = viewModel.userPassword,
                onUserPasswordChange = { s -> viewModel.userPassword = s },
                passwordConfirmation = viewModel.passwordConfirmation,
                onPasswordConfirmationChange = { s -> viewModel.passwordConfirmation = s },
                onSignup = viewModel::signup,
                error = viewModel.error,
            )
        }
    }
}

/**
 * The defaults let a caller such as the preview pass only the three text values, leaving every
 * action a no-op.
 */
@Composable
fun SignupScreen(
    userEmail: String,
    onUserEmailChange: (String) -> Unit = {},
    userPassword: String,
    onUserPasswordChange: (String) -> Unit = {},
    passwordConfirmation: String,
    onPasswordConfirmationChange: (String) -> Unit = {},
    onSignup: () -> Unit = {},
    error: String = "",
) {
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .padding(32.dp),
    ) {
        Text(
            text = stringResource(R.string.signup_screen_title_sign_up),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 32.dp),
        )

        // ImeAction.Next moves focus to the password field instead of submitting.
        OutlinedTextField(
            value = userEmail,
            onValueChange = onUserEmailChange,
            label = { Text(stringResource(R.string.sign_in_screen_email)) },
            placeholder = { Text(stringResource(R.string.sign_in_screen_email_hint)) },
            leadingIcon = {
                Icon(
                    painter = painterResource(R.drawable.ic_user_black_24dp),
                    contentDescription = null
                )
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
        )

        OutlinedTextField(
            value = userPassword,
            onValueChange = onUserPasswordChange,
            label = { Text(stringResource(R.string.sign_in_screen_password)) },
            placeholder = { Text(stringResource(R.string.sign_in_screen_password_hint)) },
            leadingIcon = {
                Icon(
                    painter = painterResource(R.drawable.baseline_lock_24),
                    contentDescription = null
                )
            },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = { onSignup() }),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
        )

        OutlinedTextField(
            value = passwordConfirmation,
            onValueChange = onPasswordConfirmationChange,
            label = { Text(stringResource(R.string.signup_screen_password_confirmation)) },
            placeholder = { Text(stringResource(R.string.sign_in_screen_password_hint)) },
            leadingIcon = {
                Icon(
                    painter = painterResource(R.drawable.baseline_lock_24),
                    contentDescription = null
                )
            },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = { onSignup() }),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
        )

        // isNotBlank hides an error made only of whitespace as well as an empty one.
        if (error.isNotBlank()) {
            Text(
                text = error,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 32.dp)
            )
        }

        // The button is always enabled; nothing in this form checks the fields before onSignup
        // runs.
        Button(
            onClick = onSignup,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 32.dp),
        ) {
            Text(text = stringResource(R.string.signup_screen_sign_up))
        }
    }
}

@Preview
@Composable
fun SignupScreenPreview() {
    // AppTheme supplies the MaterialTheme colours and typography that the form reads.
    AppTheme {
        SignupScreen(userEmail = "", userPassword = "", passwordConfirmation = "")
    }
}
