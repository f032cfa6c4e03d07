/*
 * Gives the current device user's email from UserManager, plus fixed version strings for display.
 */
package com.belvetec.ang.cloud

object Util {
    fun logged_as(): String? {
        return UserManager.getDeviceUser().email
    }

    fun versionText (): String {
        return "ExampleVpn Mobile Version 1.1.0"
    }

    fun versionNumber(): String {
        return "v1.1.0"
    }
}
