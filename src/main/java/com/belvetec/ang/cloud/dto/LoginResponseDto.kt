/*
 * Login reply holding a single token string and nothing else.
 */
package com.belvetec.ang.cloud.dto

data class LoginResponseDto(
    val token: String
)
