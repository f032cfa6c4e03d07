/*
 * Pairs a verification code with an email address.
 */
package com.belvetec.ang.cloud.dto

data class VerificationRequestDto(
    val code: String,
    val email: String
)
