/*
 * Update-check result: newer-version flag, remote version and APK link.
 */
package com.belvetec.ang.cloud

data class VersionResponseDto(
    val foundNew: Boolean,
    val remoteVersion: String,
    val downloadUrl: String
)
