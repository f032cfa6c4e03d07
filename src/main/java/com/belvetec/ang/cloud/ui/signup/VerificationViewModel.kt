/*
 * Sends the entered OTP and email to the account verify endpoint on the IO dispatcher, then builds
 * a UserDto from the returned token's claims and hands it to onSignUpVerified. Any failure instead
 * puts the exception message in error, which Compose can observe; failures other than
 * HttpException are also reported to Sentry. onSignUpVerified must be assigned before verify
 * succeeds.
 */
package com.belvetec.ang.cloud.ui.signup

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.auth0.android.jwt.JWT
import com.google.gson.Gson
import com.belvetec.ang.cloud.Http
import com.belvetec.ang.cloud.HttpException
import com.belvetec.ang.cloud.dto.LoginResponseDto
import com.belvetec.ang.cloud.dto.UserDto
import com.belvetec.ang.cloud.dto.VerificationRequestDto
import io.sentry.Sentry
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VerificationViewModel : ViewModel() {
    private val TAG = "VerificationViewModel"

    /**
     * Reading this before it is assigned throws inside the try block, so the generic catch reports
     * it like any other failure.
     */
    lateinit var onSignUpVerified: (UserDto) -> Unit

    var otpValue by mutableStateOf("")
    var email by mutableStateOf("")

    /**
     * An empty string means no error; a successful verify clears any earlier message.
     */
    var error by mutableStateOf("")

    fun verify() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val uri = "${Http.apiHost}/account/verify"
                    val requestBody =
                        Gson().toJson(VerificationRequestDto(otpValue, email))
                    val response = Http.put(uri, requestBody)
                    val parsedResponse = Gson().fromJson(response, LoginResponseDto::class.java)
                    // A missing claim throws at !!, which lands in the generic catch: it is
                    // shown as the error and reported to Sentry.
                    val jwt = JWT(parsedResponse.token)
                    // Runs inside withContext(Dispatchers.IO), so onSignUpVerified is called on an
                    // IO thread. The password field receives the token itself.
                    handleSuccess(
                        UserDto(
                            id = jwt.getClaim("user_id").asLong()!!,
                            uuid = jwt.getClaim("uuid").asString()!!,
                            name = jwt.getClaim("name").asString()!!,
                            email = jwt.getClaim("email").asString()!!,
                            password = parsedResponse.token
                        )
                    )
                } catch (ex: HttpException) {
                    // The HttpException catch must come before the Exception catch; HTTP failures
                    // are logged and shown but never sent to Sentry.
                    handleError(ex)
                } catch (ex: Exception) {
                    handleError(ex)
                    Sentry.captureException(ex)
                }
            }
        }
    }

    private fun handleSuccess(account: UserDto) {
        this.error = ""
        this.onSignUpVerified(account)
    }

    private fun handleError(ex: Exception) {
        SentryLogcatAdapter.e(TAG, "Error occurred: $ex")
        // A null message becomes the literal text "null".
        this.error = ex.message.toString()
    }
}
