/*
 * Route strings that the nav host registers screens under and navigates by.
 */
package com.belvetec.ang.cloud.ui

object Destinations {
    const val WELCOME_ROUTE = "welcome"
    const val SIGN_IN_ROUTE = "signin"
    const val SIGN_UP_ROUTE = "signup"
}
