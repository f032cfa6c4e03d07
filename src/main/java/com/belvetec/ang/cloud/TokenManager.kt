/*
 * Returns the device user's password as the access token, or an empty string after logging if
 * reading it throws NullPointerException.
 */
package com.belvetec.ang.cloud

import io.sentry.android.core.SentryLogcatAdapter

object TokenManager {
    private const val TAG = "TokenManager"
    fun getAccessToken(): String {
        return try {
            UserManager.getDeviceUser().password
        } catch (e: NullPointerException) {
            SentryLogcatAdapter.e(TAG, "Error occurred in getAccessToken(): $e")
            ""
        }
    }
}
