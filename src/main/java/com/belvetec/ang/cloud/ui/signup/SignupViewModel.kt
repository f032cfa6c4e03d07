/*
 * Holds the signup form fields and status as Compose state. signup posts the email, password and
 * confirmation as JSON to the account signup endpoint. A successful call clears the error and sets
 * isVerifying; any exception puts its message in error and clears isVerifying.
 */
package com.belvetec.ang.cloud.ui.signup

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.belvetec.ang.cloud.Http
import com.belvetec.ang.cloud.HttpException
import com.belvetec.ang.cloud.dto.SignupRequestDto
import io.sentry.Sentry
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignupViewModel : ViewModel() {
    private val TAG = "SignupViewModel"

    var userEmail by mutableStateOf("")
    var userPassword by mutableStateOf("")
    var passwordConfirmation by mutableStateOf("")
    var isVerifying by mutableStateOf(false)
    var error: String by mutableStateOf("")

    fun signup() {
        viewModelScope.launch {
            // The handlers run inside this block, so their state writes also happen on the IO
            // dispatcher.
            withContext(Dispatchers.IO) {
                try {
                    val url = "${Http.apiHost}/account/signup"
                    val dto = SignupRequestDto(userEmail, userPassword, passwordConfirmation)
                    val dtoJson = Gson().toJson(dto)
                    // The response is not read; only whether the call throws decides between
                    // success and error.
                    Http.post(url, dtoJson)

                    handleSuccess()
                } catch (e: HttpException) {
                    // HTTP failures are logged and shown, but only other exceptions are sent to
                    // Sentry.
                    handleError(e)
                } catch (e: Exception) {
                    // Non-HTTP failures, such as no network, are shown the same way and reported.
                    handleError(e)
                    Sentry.captureException(e)
                }
            }
        }
    }

    private fun handleSuccess() {
        // Clears a message left by an earlier failed attempt.
        error = ""
        isVerifying = true
    }

    private fun handleError(e: Exception) {
        SentryLogcatAdapter.e(TAG, "Error occurred: $e")
        // The exception's message is what the user sees.
        error = e.message.toString()
        // Resets a verifying state that an earlier success may have set.
        isVerifying = false
    }
}
