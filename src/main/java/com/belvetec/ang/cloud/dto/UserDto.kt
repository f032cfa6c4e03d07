/*
 * Holds a user's identity and credentials; id and password have defaults.
 */
package com.belvetec.ang.cloud.dto

data class UserDto(
    val id: Long = 0L,
    val uuid: String?,
    val name: String,
    val email: String,
    val password: String = ""
)
