/*
 * Login payload pairing email and password with the device's description.
 */
package com.belvetec.ang.cloud.dto

data class LoginRequestDto(
    val email: String,
    val password: String,
    val device: DeviceDto
)
