/*
 * Shows the sign-up verification screen, where the user enters a four-digit code and taps verify.
 * The view-model overload reads the code and any error from the view model and writes edits back
 * to it. It shows a non-blank error once in a snackbar and then clears it. The stateless overload
 * only lays out the widgets and reports input through callbacks, so the preview can render it with
 * fixed values.
 */
package com.belvetec.ang.cloud.ui.signup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.belvetec.ang.R
import com.belvetec.ang.cloud.ui.common.OtpTextField
import com.belvetec.ang.ui.theme.AppTheme

@Composable
fun VerificationScreen(viewModel: VerificationViewModel) {
	val state = remember { SnackbarHostState() }

	// The effect is keyed on the remembered host state, which never changes, so it starts when
	// this branch enters composition. Clearing the error afterwards removes the branch, so a later
	// error can enter it again and be shown.
	if (viewModel.error.isNotBlank()) {
		LaunchedEffect(state) {
			state.showSnackbar(viewModel.error, duration = SnackbarDuration.Short)
			// showSnackbar suspends until the snackbar is dismissed or times out, so the error is
			// cleared only after it has been displayed.
			viewModel.error = ""
		}
	}

	Scaffold(
		snackbarHost = {
			SnackbarHost(state)
		}) { contentPadding ->
		VerificationScreen(
			viewModel.otpValue,
			onOtpValueChange = { viewModel.otpValue = it },
			onVerify = { viewModel.verify() }
		)
	}
}

@Composable
fun VerificationScreen(
	otpValue: String,
	onOtpValueChange: (String) -> Unit = {},
	onVerify: () -> Unit
) {
	Column(
		modifier = Modifier
			.fillMaxHeight()
			.padding(32.dp),
		verticalArrangement = Arrangement.Center,
		horizontalAlignment = Alignment.CenterHorizontally
	) {
		Text(
			text = stringResource(R.string.verification_screen_title),
			modifier = Modifier
				.fillMaxWidth()
				.padding(horizontal = 0.dp, vertical = 16.dp),
			fontWeight = FontWeight.SemiBold,
			textAlign = TextAlign.Center,
			style = MaterialTheme.typography.headlineSmall
		)
		Text(
			text = stringResource(R.string.verification_screen_description),
			modifier = Modifier
				.fillMaxWidth()
				.padding(horizontal = 0.dp, vertical = 32.dp),
			textAlign = TextAlign.Center,
			style = MaterialTheme.typography.titleSmall
		)
		// otpCount fixes the code length at four. The second callback argument is dropped, so only
		// the text reaches the caller.
		OtpTextField(
			otpText = otpValue,
			otpCount = 4,
			onOtpTextChange = { value, _ -> onOtpValueChange(value) },
		)
		// onVerify runs on every tap, however many digits have been entered.
		Button(
			onClick = onVerify,
			modifier = Modifier
				.fillMaxWidth()
				.padding(horizontal = 0.dp, vertical = 32.dp)
		) {
			Text(text = stringResource(R.string.verification_screen_action_verify))
		}
		Row(
			modifier = Modifier
				.fillMaxWidth(),
			horizontalArrangement = Arrangement.Center,
			verticalAlignment = Alignment.Top
		) {
			Text(
				text = stringResource(R.string.verification_screen_not_receive_code),
				style = MaterialTheme.typography.labelSmall
			)
			Text(
				text = stringResource(R.string.verification_screen_action_resend_code),
				modifier = Modifier
					.padding(start = 4.dp),
				color = MaterialTheme.colorScheme.primary,
				style = MaterialTheme.typography.labelSmall
			)
		}
	}
}

@Preview(name = "Default", showBackground = true)
@Composable
fun VerificationScreenPreview() {
	AppTheme {
		// The preview keeps the default no-op onOtpValueChange, so typing leaves the field at
		// "1234".
		VerificationScreen(
			otpValue = "1234",
			onVerify = { }
		)
	}
}
