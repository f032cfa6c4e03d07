/*
 * Holds the sign-in form state and runs the login request. login posts the email, password and
 * device description to the account login endpoint. It decodes the returned JWT into a UserDto
 * that keeps the raw token as its password, stores that user through handleLogin and then calls
 * onSuccess on the main thread. Failures are split by exception type: the device-limit case
 * becomes a toast, the others set the error text the screen shows, and unexpected ones are also
 * sent to Sentry.
 */
package com.belvetec.ang.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.auth0.android.jwt.JWT
import com.belvetec.ang.R
import com.belvetec.ang.cloud.DeviceManager
import com.belvetec.ang.cloud.Http
import com.belvetec.ang.cloud.HttpException
import com.belvetec.ang.cloud.UserManager
import com.belvetec.ang.cloud.UserNotAuthorizedException
import com.belvetec.ang.cloud.UserReachDevicesLimitException
import com.belvetec.ang.cloud.dto.LoginRequestDto
import com.belvetec.ang.cloud.dto.LoginResponseDto
import com.belvetec.ang.cloud.dto.UserDto
import com.google.gson.Gson
import io.sentry.Sentry
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel : ViewModel() {
    private val TAG = "LoginViewModel"

    /**
     * These are Compose state, so the screen recomposes on every change; the form fields write
     * them directly.
     */
    var userEmail by mutableStateOf("")
    var userPassword by mutableStateOf("")
    var error by mutableStateOf("")

    /**
     * Carries a string resource id as text, for LoginActivity to show as a toast.
     */
    private val _showToast = MutableLiveData<String>()
    val showToast: LiveData<String> = _showToast
    /**
     * Starts false and only ever becomes true, through handleLogin.
     */
    private val authenticated = MutableLiveData(false)

    fun isAuthenticated(): LiveData<Boolean> = authenticated

    fun login(onSuccess: () -> Unit) {
        viewModelScope.launch {
            // The request, the decoding and the storage all run on the IO dispatcher.
            withContext(Dispatchers.IO) {
                try {
                    val url = "${Http.apiHost}/account/login"
                    val dto = LoginRequestDto(userEmail, userPassword, DeviceManager.getDevice())
                    val response = Http.post(url, Gson().toJson(dto))
                    // Gson fills LoginResponseDto from the response body, and only its token is
                    // used.
                    val token = Gson().fromJson(response, LoginResponseDto::class.java).token
                    val jwt = JWT(token)
                    // Cleared before the user is stored, so a previous failure's message
                    // disappears once the token parses.
                    error = ""
                    // Every claim is required. A missing or mistyped claim makes !! throw
                    // NullPointerException, which lands in the generic catch and is sent to
                    // Sentry, with nothing stored.
                    handleLogin(
                        UserDto(
                            id = jwt.getClaim("user_id").asLong()!!,
                            uuid = jwt.getClaim("uuid").asString()!!,
                            name = jwt.getClaim("name").asString()!!,
                            email = jwt.getClaim("email").asString()!!,
                            password = token
                        )
                    )
                    // Runs after the user is stored, so onSuccess can already read it through
                    // UserManager.
                    withContext(Dispatchers.Main) { onSuccess() }
                } catch (e: UserReachDevicesLimitException) {
                    SentryLogcatAdapter.e(TAG, "Error occurred: $e")
                    // The error text is left as it was; only the toast reports the device limit.
                    _showToast.postValue(R.string.sign_in_screen_devices_limit.toString())
                } catch (e: UserNotAuthorizedException) {
                    // These two branches only set the error text and, unlike the last branch, send
                    // nothing to Sentry.
                    handleError(e)
                } catch (e: HttpException) {
                    handleError(e)
                } catch (e: Exception) {
                    handleError(e)
                    Sentry.captureException(e)
                }
            }
        }
    }

    /**
     * Stores the signed-in user and tells observers; callable from any thread.
     */
    fun handleLogin(user: UserDto) {
        UserManager.setDeviceUser(user)
        authenticated.postValue(true)
    }

    private fun handleError(e: Exception) {
        SentryLogcatAdapter.e(TAG, "Error occurred: $e")
        // When message is null, toString gives the text "null".
        error = e.message.toString()
    }
}
