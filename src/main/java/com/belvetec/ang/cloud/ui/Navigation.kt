/*
 * Builds the app's navigation graph, which starts on the welcome route, and from there the user
 * can open sign-in or sign-up. The caller supplies the login and signup view models, so their
 * state outlives these composables. The login view model is shared: sign-up passes a verified
 * result into it.
 */
package com.belvetec.ang.cloud.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.belvetec.ang.cloud.ui.signup.SignupScreen
import com.belvetec.ang.cloud.ui.signup.SignupViewModel
import com.belvetec.ang.cloud.ui.welcome.WelcomeScreen
import com.belvetec.ang.viewmodel.LoginViewModel

@Composable
fun PandaSpeedNavHost(
    controller: NavHostController = rememberNavController(),
    loginViewModel: LoginViewModel,
    signupViewModel: SignupViewModel,
) {
    NavHost(
        navController = controller,
        startDestination = Destinations.WELCOME_ROUTE
    ) {
        composable(Destinations.WELCOME_ROUTE) {
            WelcomeScreen(
                navigateToSignin = { controller.navigate(Destinations.SIGN_IN_ROUTE) },
                navigateToSignup = { controller.navigate(Destinations.SIGN_UP_ROUTE) }
            )
        }
        composable(Destinations.SIGN_IN_ROUTE) {
            // After a successful login, this pops the back stack instead of going to a fixed
            // route, so the user returns to whichever screen opened sign-in.
            LoginScreen(
                viewModel = loginViewModel,
                onSignUpButtonClick = { controller.navigate(Destinations.SIGN_UP_ROUTE) },
                onSuccessfullyLogin = { controller.navigateUp() }
            )
        }

        composable(Destinations.SIGN_UP_ROUTE) {
            // This passes the verified value straight to the shared login view model, and no route
            // change happens here.
            SignupScreen(
                viewModel = signupViewModel,
                onSignUpVerified = { loginViewModel.handleLogin(it) },
                onNavUp = { controller.navigateUp() }
            )
        }
    }
}
