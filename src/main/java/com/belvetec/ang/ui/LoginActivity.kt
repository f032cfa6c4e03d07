/*
 * Entry screen that either sends an already authenticated device user straight to MainActivity or
 * shows the Compose login and signup navigation. Device setup runs first. After that, the login
 * view model's LiveData drives the toasts. Once authentication is reported as anything but false,
 * it also starts a background server sync and opens MainActivity.
 */
package com.belvetec.ang.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.cloud.DeviceManager
import com.belvetec.ang.cloud.SentryConfig
import com.belvetec.ang.cloud.ServerManager
import com.belvetec.ang.cloud.UserManager
import com.belvetec.ang.cloud.ui.PandaSpeedNavHost
import com.belvetec.ang.cloud.ui.signup.SignupViewModel
import com.belvetec.ang.extension.toast
import com.belvetec.ang.ui.theme.AppTheme
import com.belvetec.ang.viewmodel.LoginViewModel
import io.sentry.Sentry
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.launch

class LoginActivity : ComponentActivity() {
    private val loginViewModel by viewModels<LoginViewModel>()
    private val signupViewModel by viewModels<SignupViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        installSplashScreen()
        initDevice()

        // One intent serves both the early exit below and the authentication observer.
        val intent = Intent(this@LoginActivity, MainActivity::class.java)
        // Skip the login flow when a complete device user already exists
        if (UserManager.isAuthenticated()) {
            if (UserManager.getDeviceUser().uuid != null) {
                startActivity(intent)
                finish()
                return
            }
            // The user is authenticated but the device user has no uuid, so the device user is
            // cleared and the normal login flow shown below takes over.
            UserManager.clearDeviceUser()
        }

        loginViewModel.showToast.observe(this) { msgId ->
            if (!msgId.isBlank()) {
                // The message arrives as a string holding a numeric string-resource id. Blank
                // strings are skipped, and toInt throws on non-numeric text.
                toast(getString(msgId.toInt()))
            }
        }
        loginViewModel.isAuthenticated().observe(this) { isAuthenticated ->
            Log.i("LoginActivity", "onCreate: isAuthenticated=$isAuthenticated")
            // Only an explicit false returns early, so a true value leads to the sync and
            // navigation.
            if (isAuthenticated == false) {
                return@observe
            }
            // The sync runs asynchronously, so MainActivity is started without waiting for it.
            syncUserServers()
            startActivity(intent)
        }

        setContent {
            AppTheme {
                PandaSpeedNavHost(loginViewModel = loginViewModel, signupViewModel = signupViewModel)
            }
        }
    }

    /**
     * Failures are reported to Sentry and swallowed so that onCreate continues to the login
     * screen.
     */
    private fun initDevice() {
        try {
            DeviceManager.setDeviceUUID()
            UserManager.setDeviceAdmin()
        } catch (e: Exception) {
            Sentry.captureException(e)
        }
    }

    private fun syncUserServers() {
        Log.d("LoginActivity", "syncUserServers: User: ${UserManager.getDeviceUser().id}")
        // The coroutine is bound to this activity's lifecycle and runs its three steps in
        // sequence. Any exception stops the remaining steps and is only logged.
        lifecycleScope.launch {
            try {
                ServerManager.syncServersWithCloud()
                ServerManager.setCurrentServer()
                SentryConfig.attachCustomContext()
            } catch (e: Exception) {
                SentryLogcatAdapter.e("LoginActivity", "syncUserServers failed", e)
            }
        }
    }
}
