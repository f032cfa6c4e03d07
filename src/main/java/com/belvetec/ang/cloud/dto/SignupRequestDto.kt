/*
 * Signup payload: email, password and the password typed again.
 */
package com.belvetec.ang.cloud.dto

data class SignupRequestDto(
    val email: String,
    val password: String,
    val passwordConfirmation: String
)
